/*
 * Records a participant's user id, nullable display name and join time.
 */
package net.dalnerel.jamps.seuraksi.network

data class ActivityParticipant(
    val userId: String,
    val displayName: String?,
    val joinedAt: String,
)
