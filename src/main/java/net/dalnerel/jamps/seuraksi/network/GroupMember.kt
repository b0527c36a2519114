/*
 * Describes one group member. Only displayName may be null, while role and joinedAt are kept as
 * plain strings.
 */
package net.dalnerel.jamps.seuraksi.network

data class GroupMember(
    val userId: String,
    val displayName: String?,
    val role: String,
    val joinedAt: String,
)
