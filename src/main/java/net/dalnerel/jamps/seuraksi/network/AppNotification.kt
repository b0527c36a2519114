/*
 * Holds one notification; body, targetType, targetId and readAt may be null, the rest are
 * required.
 */
package net.dalnerel.jamps.seuraksi.network

data class AppNotification(
    val id: String,
    val type: String,
    val title: String,
    val body: String?,
    val targetType: String?,
    val targetId: String?,
    val createdAt: String,
    val readAt: String?
)
