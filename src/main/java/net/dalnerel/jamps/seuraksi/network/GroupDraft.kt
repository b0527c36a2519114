/*
 * Holds the fields of a group being drafted. Visibility defaults to "public" and join mode to
 * "open" when they are left out.
 */
package net.dalnerel.jamps.seuraksi.network

data class GroupDraft(
    val name: String,
    val description: String,
    val city: String,
    val visibility: String = "public",
    val joinMode: String = "open",
)
