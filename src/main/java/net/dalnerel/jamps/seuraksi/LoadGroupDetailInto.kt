/*
 * Fetches a group's detail by id with the token and stores the detail on success, or the error
 * text on failure, in the given Compose states.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState

import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDetail
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun loadGroupDetailInto(
    api: SeuraksiApi,
    token: String,
    group: Group,
    groupDetail: MutableState<GroupDetail?>,
    message: MutableState<String>,
) {
    // A success leaves any old message in place, and a failure keeps any old detail.
    when (val result = api.loadGroupDetail(token, group.id)) {
        is ApiResult.Success -> groupDetail.value = result.value
        is ApiResult.Error -> message.value = result.message
    }
}
