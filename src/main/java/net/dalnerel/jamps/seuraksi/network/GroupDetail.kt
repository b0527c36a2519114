/*
 * Pairs a Group with its list of members, and nothing here stops that list from being empty.
 */
package net.dalnerel.jamps.seuraksi.network

data class GroupDetail(
    val group: Group,
    val members: List<GroupMember>,
)
