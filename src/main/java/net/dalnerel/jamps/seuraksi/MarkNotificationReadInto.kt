/*
 * Marks one notification read on the server and, on success, updates the local snapshot to match.
 * Entries with that id get readAt "now" and the unread count drops. A failure only sets the
 * message.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState

import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AppNotification
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

suspend fun markNotificationReadInto(
    api: SeuraksiApi,
    token: String,
    notification: AppNotification,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    message: MutableState<String>,
) {
    when (val result = api.markNotificationRead(token, notification.id)) {
        is ApiResult.Success -> {
            notificationSnapshot.value = notificationSnapshot.value?.copy(
                notifications = notificationSnapshot.value!!.notifications.map {
                    // Matching is by id alone, so every entry sharing the id is marked.
                    if (it.id == notification.id) it.copy(readAt = "now") else it
                },
                // Only an entry that was still unread lowers the count.
                unreadCount = (notificationSnapshot.value!!.unreadCount - notificationSnapshot.value!!.notifications.count { it.id == notification.id && it.readAt == null }).coerceAtLeast(0),
            )
        }
        is ApiResult.Error -> message.value = result.message
    }
}
