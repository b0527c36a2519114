/*
 * Per-category notification switches; every switch defaults to on, so a bare constructor call
 * enables everything.
 */
package net.dalnerel.jamps.seuraksi.network

data class NotificationPreferences(
    val pushEnabled: Boolean = true,
    val messagesEnabled: Boolean = true,
    val socialEnabled: Boolean = true,
    val activitiesEnabled: Boolean = true,
    val remindersEnabled: Boolean = true,
    val moderationEnabled: Boolean = true,
)
