/*
 * Turns a picked image URI into upload-ready bytes, sends them as a new profile photo and appends
 * the photo the server returns to the local list; each failure ends in a message.
 */
package net.dalnerel.jamps.seuraksi

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.media.prepareProfileImage
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.ProfilePhoto
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun uploadProfileImage(
    api: SeuraksiApi,
    token: String,
    context: Context,
    uri: Uri,
    message: MutableState<String>,
    profilePhotos: MutableState<List<ProfilePhoto>>,
) {
    // Any exception while preparing the image is caught here. Its own text is shown, or a generic
    // one if it has none, and nothing is uploaded.
    val preparedImage = runCatching { prepareProfileImage(context, uri) }
        .getOrElse {
            message.value = it.message ?: "Kuvan käsittely epäonnistui."
            return
        }
    when (val result = api.uploadProfilePhoto(token, preparedImage.mimeType, preparedImage.bytes)) {
        is ApiResult.Success -> {
            // Appends rather than reloading, so the new photo goes last.
            profilePhotos.value = profilePhotos.value + result.value
            message.value = "Profiilikuva lisätty."
        }

        is ApiResult.Error -> message.value = result.message
    }
}
