/*
 * Holds a friend's required userId, together with an email and display name that may each be null.
 */
package net.dalnerel.jamps.seuraksi.network

data class Friend(
    val userId: String,
    val email: String?,
    val displayName: String?,
)
