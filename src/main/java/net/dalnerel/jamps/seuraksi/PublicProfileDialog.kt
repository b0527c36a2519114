/*
 * Shows another user's public profile in a dialog, with one image per profile photo. The dialog is
 * driven only by state.publicProfile: while it is null nothing is composed, and both dismissing
 * and the close button set it back to null. Each photo is drawn by RemoteImage, which loads the
 * bitmap on the IO dispatcher with the current session token and draws nothing while the bitmap is
 * null.
 */
package net.dalnerel.jamps.seuraksi

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Shown by SeuraksiApp over any tab while state.publicProfile holds a profile.
@Composable
internal fun PublicProfileDialog(api: SeuraksiApi, state: SeuraksiState) {
    // Returning early composes no dialog, so clearing the profile from any handler closes it on
    // the next recomposition.
    val profile = state.publicProfile.value ?: return
    AlertDialog(
        onDismissRequest = { state.publicProfile.value = null },
        confirmButton = { TextButton(onClick = { state.publicProfile.value = null }) { Text("Sulje") } },
        title = { Text(profile.displayName ?: profile.userId) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // A missing bio or city adds no row, and interests appear only when the list is
                // non-empty, so a sparse profile shows just the title and the status line.
                profile.bio?.let { Text(it) }
                profile.city?.let { Text("Kaupunki: $it") }
                Text("Tila: ${profile.presenceStatus}")
                if (profile.interests.isNotEmpty()) Text("Kiinnostukset: ${profile.interests.joinToString(", ")}")
                // The token is read at each recomposition, and while signed out null is handed on
                // to loadProfileBitmap.
                for (photo in profile.photos) RemoteImage(photo.url, state.session.value?.token, "Profiilikuva")
            }
        },
    )
}

/** An image from the backend, loaded off the main thread; one that fails to load is left out. */
@Composable
internal fun RemoteImage(url: String, token: String?, description: String) {
    // produceState is keyed on url alone, so the load restarts only when the url changes; a new
    // token does not reload an image already shown.
    val bitmap by produceState<Bitmap?>(null, url) {
        value = withContext(Dispatchers.IO) { loadProfileBitmap(url, token) }
    }
    // While the bitmap is null no Image is composed, so no 160 dp box is reserved before the load
    // ends.
    bitmap?.let { Image(it.asImageBitmap(), description, Modifier.size(160.dp)) }
}
