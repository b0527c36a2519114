/*
 * Holds session credentials; refreshToken is optional and defaults to null, the others are
 * required.
 */
package net.dalnerel.jamps.seuraksi.network

data class AuthSession(
    val token: String,
    val refreshToken: String? = null,
    val userId: String,
    val email: String
)
