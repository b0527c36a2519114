/*
 * Shows the signed-in user's profile summary, an editable profile form and the list of profile
 * photos with add and delete buttons. The form fields are local remembered state; three of them
 * are seeded from the me snapshot in the shared state. Saving first checks the birth year, then
 * builds a ProfileDraft and hands it, with all session holders, to saveProfileAndRefresh. Photos
 * are added through the system photo picker, whose result goes to uploadProfileImage, and deleted
 * one at a time through deleteProfilePhotoAndRefresh.
 */
package net.dalnerel.jamps.seuraksi

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.launch
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.ProfileDraft
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Me, the profile form, and my photos with add (photo picker) and delete.
@Composable
internal fun ProfileScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    // The context is captured during composition so the picker callback can pass it to
    // uploadProfileImage along with the picked uri.
    val context = LocalContext.current
    // The snapshot is read on every recomposition, and its identity is the key for the seeded
    // fields below.
    val current = state.me.value
    // Keyed on current, so whenever me changes to a value that is not equal to the old one, this
    // field is reset to the server value and any unsaved edit is dropped.
    var displayName by remember(current) { mutableStateOf(current?.displayName ?: "") }
    // Bio, birth year and gender are not keyed and start empty, so a change of me leaves whatever
    // was typed in them.
    var bio by remember { mutableStateOf("") }
    var birthYear by remember { mutableStateOf("") }
    var gender by remember { mutableStateOf("") }
    // The list is joined with ", ", which the save step splits back. For example, ["hiking",
    // "chess"] becomes "hiking, chess" and returns as the same two items.
    var interests by remember(current) { mutableStateOf(current?.interests?.joinToString(", ") ?: "") }
    var city by remember(current) { mutableStateOf(current?.city ?: "") }

    // Launches a handler with the signed-in token; the state holders are in scope under their names.
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)

    // A null uri comes back when the user closes the picker without choosing, and then nothing is
    // uploaded.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) withToken { token -> uploadProfileImage(api, token, context, uri, message, profilePhotos) }
    }

    // SeuraksiApp's column scrolls the whole screen.
    Column {
        Text(stringResource(R.string.profile_tools), style = MaterialTheme.typography.titleLarge)
        // Email stands in when there is no display name, and a missing city shows as empty text.
        current?.let { Text("${it.displayName ?: it.email} · ${it.email} · ${it.city ?: ""}") }
        OutlinedTextField(displayName, { displayName = it }, label = { Text("Näyttönimi") })
        OutlinedTextField(bio, { bio = it }, label = { Text("Esittely") })
        OutlinedTextField(birthYear, { birthYear = it }, label = { Text("Syntymävuosi") })
        OutlinedTextField(gender, { gender = it }, label = { Text("Sukupuoli") })
        OutlinedTextField(interests, { interests = it }, label = { Text("Kiinnostukset (pilkuin eroteltuna)") })
        OutlinedTextField(city, { city = it }, label = { Text("Kaupunki") })
        // Only the number format of the year is checked here. " 1990 " passes as 1990, while "" or
        // "19x0" stops the save.
        Button(onClick = {
            val year = birthYear.trim().toIntOrNull()
            if (year == null) {
                // No request is made, and return@Button leaves just this click handler.
                state.message.value = "Anna syntymävuosi numeroina."
                return@Button
            }
            val draft = ProfileDraft(
                displayName = displayName,
                bio = bio,
                birthYear = year,
                gender = gender.ifBlank { null },
                interests = interests.split(",").map { it.trim() }.filter { it.isNotEmpty() },
                city = city,
            )
            withToken { token ->
                saveProfileAndRefresh(
                    api, token, draft, message, scope, session, offlineRepository, onSessionChange, isSyncing, me,
                    showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences, profilePhotos,
                    home, discovery, activities, nextActivitiesCursor, activityInvites, completedActivities, groups,
                    nextGroupsCursor, conversations, nextConversationsCursor, messageRequests, friendRequests,
                    nextFriendRequestsCursor, friends, nextFriendsCursor, blocks, voicePermissions, datingSettings,
                    myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor,
                    adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus,
                )
            }
        }) { Text("Tallenna profiili") }

        // The list below is read from state, so an upload or delete that writes profilePhotos
        // redraws it.
        Text("Kuvat", style = MaterialTheme.typography.titleMedium)
        for (photo in state.profilePhotos.value) {
            Row {
                // sortOrder is shown plus one, so a photo with sortOrder 0 is labelled as picture
                // 1.
                Text("Kuva ${photo.sortOrder + 1} (${photo.mimeType})")
                // The delete call gets only this photo and the photo list and message holders, not
                // the full session set.
                Button(onClick = {
                    withToken { token -> deleteProfilePhotoAndRefresh(api, token, photo, profilePhotos, message) }
                }) { Text("Poista kuva") }
            }
        }
        // ImageOnly limits the picker to images, and the chosen uri arrives in the photoPicker
        // callback above.
        Button(onClick = {
            photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
        }) { Text("Lisää kuva") }
    }
}
