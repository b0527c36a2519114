/*
 * Holds dating settings with an on/off flag; unlike DatingProfile, bio and lookingFor can never be
 * null.
 */
package net.dalnerel.jamps.seuraksi.network

data class DatingSettings(
    val enabled: Boolean,
    val bio: String,
    val lookingFor: String,
)
