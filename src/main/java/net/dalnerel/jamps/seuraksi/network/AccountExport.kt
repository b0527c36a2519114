/*
 * Holds exported JSON text with its timestamp string, a profile flag and four integers.
 */
package net.dalnerel.jamps.seuraksi.network

data class AccountExport(
    val json: String,
    val exportedAt: String,
    val profileIncluded: Boolean,
    val interests: Int,
    val activities: Int,
    val groups: Int,
    val messages: Int,
)
