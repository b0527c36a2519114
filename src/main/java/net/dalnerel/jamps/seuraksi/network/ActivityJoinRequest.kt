/*
 * Immutable record pairing a join request id with a user id.
 */
package net.dalnerel.jamps.seuraksi.network

data class ActivityJoinRequest(
    val id: String,
    val userId: String,
)
