/*
 * Describes one group, where description alone may be null and memberCount is an Int with no range
 * check.
 */
package net.dalnerel.jamps.seuraksi.network

data class Group(
    val id: String,
    val ownerUserId: String,
    val name: String,
    val description: String?,
    val city: String,
    val status: String,
    val memberCount: Int,
    val isMember: Boolean,
    val voiceEnabled: Boolean,
)
