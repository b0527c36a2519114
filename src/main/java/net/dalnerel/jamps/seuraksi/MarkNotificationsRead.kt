/*
 * Marks every notification read on the server, then brings the in-memory notification snapshot in
 * line without fetching it again; on failure only the message state changes.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun markNotificationsRead(
    api: SeuraksiApi,
    token: String,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    message: MutableState<String>,
) {
    when (val result = api.markAllNotificationsRead(token)) {
        is ApiResult.Success -> {
            val current = notificationSnapshot.value
            // A null snapshot stays null. Read notifications keep their readAt, unread ones get
            // "now", and unreadCount drops to 0.
            notificationSnapshot.value = current?.copy(
                notifications = current.notifications.map { it.copy(readAt = it.readAt ?: "now") },
                unreadCount = 0,
            )
        }

        is ApiResult.Error -> message.value = result.message
    }
}
