/*
 * Access and refresh token pair returned by login, register and refresh.
 */
package net.dalnerel.jamps.seuraksi.network

data class SessionTokens(
    val accessToken: String,
    val refreshToken: String,
)
