/*
 * A page of notifications, the unread total and an optional next-page cursor.
 */
package net.dalnerel.jamps.seuraksi.network

data class NotificationSnapshot(
    val notifications: List<AppNotification>,
    val unreadCount: Int,
    val nextCursor: String? = null,
)
