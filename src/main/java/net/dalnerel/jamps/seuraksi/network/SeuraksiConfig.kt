/*
 * Base URL that SeuraksiHttpClient puts before every request path.
 */
package net.dalnerel.jamps.seuraksi.network

data class SeuraksiConfig(
    val baseUrl: String = "https://app.example",
)
