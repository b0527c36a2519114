/*
 * Holds one integer rating tied to an activity, with an optional note; the from and to user ids
 * may be null.
 */
package net.dalnerel.jamps.seuraksi.network

data class MeetingFeedback(
    val id: String,
    val activityId: String,
    val fromUserId: String?,
    val toUserId: String?,
    val rating: Int,
    val note: String?,
)
