/*
 * Bundles a list of activities with a nullable nextCursor string.
 */
package net.dalnerel.jamps.seuraksi.network

data class ActivityPage(
    val activities: List<Activity>,
    val nextCursor: String?,
)
