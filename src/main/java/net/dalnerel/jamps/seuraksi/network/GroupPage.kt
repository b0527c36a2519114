/*
 * Holds one page of groups with a nullable nextCursor, so a page may arrive without a cursor.
 */
package net.dalnerel.jamps.seuraksi.network

data class GroupPage(
    val groups: List<Group>,
    val nextCursor: String?,
)
