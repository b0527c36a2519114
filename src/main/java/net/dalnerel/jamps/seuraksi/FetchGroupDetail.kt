/*
 * Fetches one group's detail by its id with the given token and writes the outcome into Compose
 * state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDetail
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

private suspend fun fetchGroupDetail(
    api: SeuraksiApi,
    token: String,
    group: Group,
    groupDetail: MutableState<GroupDetail?>,
    message: MutableState<String?>,
) {
    // On error, groupDetail keeps its previous value; on success, message is left untouched.
    when (val result = api.loadGroupDetail(token, group.id)) {
        is ApiResult.Success -> groupDetail.value = result.value
        is ApiResult.Error -> message.value = result.message
    }
}
