/*
 * Adds a new start-time proposal to an activity. On success it shows a confirmation and reloads
 * that activity's time options; on error it shows the server's message and leaves the options
 * unchanged.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.TimeOption

internal suspend fun proposeActivityTimeAndRefresh(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    startsAt: String,
    message: MutableState<String>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    timeOptions: MutableState<List<TimeOption>>,
) {
    // startsAt is passed to the API as given, with no parsing or validation here.
    when (val result = api.proposeActivityTime(token, activity.id, startsAt)) {
        is ApiResult.Success -> {
            message.value = "Aikaehdotus lisätty."
            refreshTimeOptions(scope, session, api, timeOptions, message, activity.id)
        }
        is ApiResult.Error -> message.value = result.message
    }
}
