/*
 * Records the user's vote on one time option of an activity. On success it shows the vote in a
 * confirmation and reloads that activity's time options; on error it shows the server's message.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.TimeOption

internal suspend fun voteActivityTimeAndRefresh(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    option: TimeOption,
    vote: String,
    message: MutableState<String>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    timeOptions: MutableState<List<TimeOption>>,
) {
    // vote is sent exactly as received. No allowed values are checked here, so any validation
    // happens server-side.
    when (val result = api.voteActivityTime(token, activity.id, option.id, vote)) {
        is ApiResult.Success -> {
            // The raw vote string is interpolated into the message, so its wording appears to the
            // user unchanged.
            message.value = "Ääni tallennettu: $vote"
            refreshTimeOptions(scope, session, api, timeOptions, message, activity.id)
        }
        is ApiResult.Error -> message.value = result.message
    }
}
