/*
 * Groups the fields of one profile; only gender, visibility and groupId may be omitted when
 * constructing it.
 */
package net.dalnerel.jamps.seuraksi.network

data class ProfileDraft(
    val displayName: String,
    val bio: String,
    val birthYear: Int,
    val gender: String? = null,
    val interests: List<String>,
    val city: String,
    val visibility: String = "public",
    val groupId: String? = null
)
