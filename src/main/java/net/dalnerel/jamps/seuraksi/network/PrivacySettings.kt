/*
 * Holds four privacy choices as plain strings, each with a default when omitted.
 */
package net.dalnerel.jamps.seuraksi.network

data class PrivacySettings(
    val profileVisibility: String = "public",
    val messagePermission: String = "everyone",
    val friendRequestPermission: String = "everyone",
    val groupInvitePermission: String = "friends"
)
