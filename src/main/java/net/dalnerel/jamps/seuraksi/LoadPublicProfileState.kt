/*
 * Fetches a user's public profile and writes either the profile or the error text into the
 * caller's Compose state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.PublicProfile
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun loadPublicProfileState(
    api: SeuraksiApi,
    token: String,
    userId: String,
    publicProfile: MutableState<PublicProfile?>,
    message: MutableState<String>,
) {
    // An error leaves any earlier profile in place.
    when (val result = api.loadPublicProfile(token, userId)) {
        is ApiResult.Success -> publicProfile.value = result.value
        is ApiResult.Error -> message.value = result.message
    }
}
