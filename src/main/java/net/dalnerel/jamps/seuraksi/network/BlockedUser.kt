/*
 * Pairs a blocked user's id with a display name that may be null.
 */
package net.dalnerel.jamps.seuraksi.network

data class BlockedUser(
    val userId: String,
    val displayName: String?
)
