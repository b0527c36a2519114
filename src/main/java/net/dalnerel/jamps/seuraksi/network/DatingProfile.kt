/*
 * Holds one user's dating profile, where only userId is required and the other three fields may be
 * null.
 */
package net.dalnerel.jamps.seuraksi.network

data class DatingProfile(
    val userId: String,
    val displayName: String?,
    val bio: String?,
    val lookingFor: String?,
)
