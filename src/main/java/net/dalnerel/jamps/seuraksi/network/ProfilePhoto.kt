/*
 * Describes one photo; all four fields, including the integer sortOrder, are required.
 */
package net.dalnerel.jamps.seuraksi.network

data class ProfilePhoto(
    val id: String,
    val mimeType: String,
    val url: String,
    val sortOrder: Int
)
