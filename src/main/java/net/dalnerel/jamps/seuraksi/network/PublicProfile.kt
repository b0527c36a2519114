/*
 * Carries one user's public profile: nullable name, bio and city, status, interests and photos.
 */
package net.dalnerel.jamps.seuraksi.network

data class PublicProfile(
    val userId: String,
    val displayName: String?,
    val bio: String?,
    val city: String?,
    val presenceStatus: String,
    val interests: List<String>,
    val photos: List<ProfilePhoto>,
)
