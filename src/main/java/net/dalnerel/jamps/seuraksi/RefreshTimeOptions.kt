/*
 * Makes one API call with the session's current token and writes the result into a holder shared
 * by every activity.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.TimeOption

// Loads an activity's time options with their votes; on error only the message changes.
internal suspend fun refreshTimeOptions(
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    api: SeuraksiApi,
    timeOptions: MutableState<List<TimeOption>>,
    message: MutableState<String>,
    activityId: String,
) {
    // Signed out, it returns without a call, leaving both states untouched.
    val token = session.value?.token ?: return
    // On error the previous list stays, even when it holds another activity's options.
    when (val result = api.loadActivityTimeOptions(token, activityId)) {
        is ApiResult.Success -> timeOptions.value = result.value
        is ApiResult.Error -> message.value = result.message
    }
}
