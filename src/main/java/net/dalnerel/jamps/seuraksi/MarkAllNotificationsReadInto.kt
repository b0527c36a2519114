/*
 * Once the server accepts marking every notification read, the local snapshot is updated to match:
 * each entry gets a read time and the unread count becomes zero. A failure only sets the message.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState

import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

suspend fun markAllNotificationsReadInto(
    api: SeuraksiApi,
    token: String,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    message: MutableState<String>,
) {
    when (val result = api.markAllNotificationsRead(token)) {
        is ApiResult.Success -> {
            // With no snapshot loaded, the ?. keeps the value null and the !! below is never
            // reached.
            notificationSnapshot.value = notificationSnapshot.value?.copy(
                notifications = notificationSnapshot.value!!.notifications.map { it.copy(readAt = it.readAt ?: "now") },
                unreadCount = 0,
            )
        }
        is ApiResult.Error -> message.value = result.message
    }
}
