/*
 * Holds an email and a list of interests, along with a display name and city that may each be
 * null.
 */
package net.dalnerel.jamps.seuraksi.network

data class MeSnapshot(
    val email: String,
    val displayName: String?,
    val interests: List<String>,
    val city: String?,
)
