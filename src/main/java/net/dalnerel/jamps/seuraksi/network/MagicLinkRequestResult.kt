/*
 * Holds the status string for a magic-link request, plus a devToken that may be null.
 */
package net.dalnerel.jamps.seuraksi.network

data class MagicLinkRequestResult(
    val status: String,
    val devToken: String?,
)
