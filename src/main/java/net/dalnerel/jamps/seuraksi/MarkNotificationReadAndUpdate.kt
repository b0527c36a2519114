/*
 * Marks one notification as read on the server, then patches the cached snapshot locally instead
 * of reloading it. A null snapshot stays null. A success sets no message; an error shows the
 * server's text.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AppNotification
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun markNotificationReadAndUpdate(
    api: SeuraksiApi,
    token: String,
    notification: AppNotification,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    message: MutableState<String>
) {
    when (val result = api.markNotificationRead(token, notification.id)) {
        is ApiResult.Success -> {
            val snapshot = notificationSnapshot.value
            // The count is taken from the snapshot read before the copy. With an unread count of 4
            // and the target unread, the result is 3. If the target was already read, it stays 4.
            // If the count is 0, it stays at 0.
            notificationSnapshot.value = snapshot?.copy(
                notifications = snapshot.notifications.map {
                    // Any entry with the matching id gets the literal marker "now" as readAt, not
                    // a server timestamp.
                    if (it.id == notification.id) it.copy(readAt = "now") else it
                },
                // Only an entry that was still unread lowers the count.
                unreadCount = (snapshot.unreadCount - snapshot.notifications.count { it.id == notification.id && it.readAt == null }).coerceAtLeast(0)
            )
        }
        is ApiResult.Error -> {
            message.value = result.message
        }
    }
}
