/*
 * Sends one friend an invite to one activity and reports the outcome only through the message
 * holder, without refreshing any other state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.Friend
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun sendActivityInvite(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    friend: Friend,
    message: MutableState<String>,
) {
    // Only activity.id and friend.userId are sent. Success shows the fixed text "Activity invite
    // sent.", and an error shows the backend's own message.
    when (val result = api.inviteToActivity(token, activity.id, friend.userId)) {
        is ApiResult.Success -> message.value = "Aktiviteettikutsu lähetetty."
        is ApiResult.Error -> message.value = result.message
    }
}
