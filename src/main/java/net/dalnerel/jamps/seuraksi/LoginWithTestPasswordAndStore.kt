/*
 * Logs in with email and password through the API. On success it stores the trimmed email and the
 * password, then passes the session to onSession; on error only the status message changes.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SecureStorage
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun loginWithTestPasswordAndStore(
    api: SeuraksiApi,
    secureStorage: SecureStorage,
    onSession: (AuthSession) -> Unit,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
    statusState: MutableState<String>,
) {
    // The email is trimmed before sending, but the password is sent exactly as typed.
    when (val result = api.loginWithTestPassword(emailState.value.trim(), passwordState.value)) {
        is ApiResult.Success -> {
            secureStorage.putString("email", emailState.value.trim())
            secureStorage.putString("test_password", passwordState.value)
            onSession(result.value)
        }

        is ApiResult.Error -> statusState.value = result.message
    }
}
