/*
 * One no-show report about a user, with its status and confirm flag.
 */
package net.dalnerel.jamps.seuraksi.network

data class NoShow(
    val id: String,
    val activityTitle: String,
    val reportedUserId: String,
    val status: String,
    val reason: String?,
    val canConfirm: Boolean,
)
