/*
 * Describes one discovery entry, where startsAt may be null and the other four fields are
 * required.
 */
package net.dalnerel.jamps.seuraksi.network

data class DiscoveryItem(
    val id: String,
    val title: String,
    val city: String,
    val type: String,
    val startsAt: String?,
)
