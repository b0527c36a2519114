/*
 * Links a requester and a recipient user ID with a status string, while both emails and the
 * direction may be null.
 */
package net.dalnerel.jamps.seuraksi.network

data class FriendRequest(
    val id: String,
    val requesterUserId: String,
    val recipientUserId: String,
    val requesterEmail: String?,
    val recipientEmail: String?,
    val status: String,
    val direction: String?,
)
