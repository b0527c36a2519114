/*
 * Requests a magic link for the entered email. On success it publishes the result, copies any dev
 * token into the token field, stores the email and token, and picks a status message by whether a
 * dev token came back. On error only the status changes.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.MagicLinkRequestResult
import net.dalnerel.jamps.seuraksi.network.SecureStorage
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun requestMagicLinkAndStore(
    api: SeuraksiApi,
    secureStorage: SecureStorage,
    emailState: MutableState<String>,
    requestResultState: MutableState<MagicLinkRequestResult?>,
    tokenState: MutableState<String>,
    statusState: MutableState<String>,
) {
    when (val result = api.requestMagicLink(emailState.value)) {
        is ApiResult.Success -> {
            requestResultState.value = result.value
            // Without a dev token, both the token field and the stored magic_token become an empty
            // string.
            tokenState.value = result.value.devToken.orEmpty()
            secureStorage.putString("email", emailState.value.trim())
            secureStorage.putString("magic_token", tokenState.value)
            statusState.value =
                if (result.value.devToken != null) {
                    "Dev-token vastaanotettu. Voit kirjautua testipalveluun."
                } else {
                    "Magic link pyydetty. Tuotannossa token tulee sähköpostilla."
                }
        }

        is ApiResult.Error -> statusState.value = result.message
    }
}
