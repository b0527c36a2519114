/*
 * Bundles three integer counts, one each for feed, activity and group items.
 */
package net.dalnerel.jamps.seuraksi.network

data class HomeSnapshot(
    val feedItems: Int,
    val activityItems: Int,
    val groupItems: Int,
)
