/*
 * Immutable record tying an invite id to its activity and title.
 */
package net.dalnerel.jamps.seuraksi.network

data class ActivityInvite(
    val id: String,
    val activityId: String,
    val title: String,
    val createdAt: String,
)
