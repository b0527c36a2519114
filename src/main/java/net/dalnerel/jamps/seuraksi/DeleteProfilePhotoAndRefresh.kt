/*
 * Deletes one profile photo on the server and, on success, removes it from the local list without
 * refetching. On error, the server's message is shown as it is.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.ProfilePhoto
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun deleteProfilePhotoAndRefresh(
    api: SeuraksiApi,
    token: String,
    photo: ProfilePhoto,
    profilePhotos: MutableState<List<ProfilePhoto>>,
    message: MutableState<String>
) {
    when (val result = api.deleteProfilePhoto(token, photo.id)) {
        is ApiResult.Success -> {
            // Matching is by id, so every entry with that id is dropped, duplicates included. If
            // there is no match, an equal new list is assigned.
            profilePhotos.value = profilePhotos.value.filterNot { it.id == photo.id }
            message.value = "Profiilikuva poistettu."
        }
        is ApiResult.Error -> {
            message.value = result.message
        }
    }
}
