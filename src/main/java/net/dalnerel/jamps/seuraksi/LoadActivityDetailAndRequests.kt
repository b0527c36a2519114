package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityDetail
import net.dalnerel.jamps.seuraksi.network.ActivityJoinRequest
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun loadActivityDetailAndRequests(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    activityDetail: MutableState<ActivityDetail?>,
    session: MutableState<AuthSession?>,
    activityJoinRequests: MutableState<List<ActivityJoinRequest>>,
    message: MutableState<String>
) {
    when (val detail = api.loadActivityDetail(token, activity.id)) {
        is ApiResult.Success -> activityDetail.value = detail.value
        is ApiResult.Error -> {
            message.value = detail.message
            // The previous activity's detail and join requests are dropped, so none of them can
            // be decided against this activity.
            activityDetail.value = null
            activityJoinRequests.value = emptyList()
            return
        }
    }
    // Join requests are only loaded for the activity's owner.
    if (activity.ownerUserId == session.value?.userId) {
        // A failure here leaves the already loaded detail in place and only reports the error.
        when (val requests = api.loadActivityJoinRequests(token, activity.id)) {
            is ApiResult.Success -> activityJoinRequests.value = requests.value
            is ApiResult.Error -> message.value = requests.message
        }
    } else {
        // Anyone else sees none, nor the previous activity's.
        activityJoinRequests.value = emptyList()
    }
}
