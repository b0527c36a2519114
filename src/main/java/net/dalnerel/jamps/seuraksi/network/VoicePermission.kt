/*
 * Pairs two user ids with the id of the requesting user and a status.
 */
package net.dalnerel.jamps.seuraksi.network

data class VoicePermission(
    val userAId: String,
    val userBId: String,
    val requestedByUserId: String,
    val status: String,
)
