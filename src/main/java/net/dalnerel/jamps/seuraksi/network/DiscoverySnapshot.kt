/*
 * Bundles discovery items with a nullable city, and nextCursor defaults to null when it is not
 * passed.
 */
package net.dalnerel.jamps.seuraksi.network

data class DiscoverySnapshot(
    val city: String?,
    val items: List<DiscoveryItem>,
    val nextCursor: String? = null,
)
