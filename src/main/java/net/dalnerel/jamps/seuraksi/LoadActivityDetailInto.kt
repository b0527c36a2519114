/*
 * Fetches an activity's detail by id with the token and puts the detail, or on failure the error
 * message, into the matching Compose state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState

import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityDetail
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

suspend fun loadActivityDetailInto(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    activityDetail: MutableState<ActivityDetail?>,
    message: MutableState<String?>,
) {
    // Neither state is cleared here, so older values survive whichever branch runs.
    when (val result = api.loadActivityDetail(token, activity.id)) {
        is ApiResult.Success -> activityDetail.value = result.value
        is ApiResult.Error -> message.value = result.message
    }
}
