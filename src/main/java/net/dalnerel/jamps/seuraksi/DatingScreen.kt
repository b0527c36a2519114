/*
 * Edits my dating settings and lists dating profiles, each with its own intro field and buttons to
 * send a message request or show the public profile. The three form fields are local copies of the
 * shared datingSettings holder and are rebuilt whenever that holder gets a new value. Profiles
 * come from a load that runs when the screen enters composition, and further pages are appended
 * through the shared nextDatingCursor. Every network step runs through withToken, whose handlers
 * get the SeuraksiState holders as receiver.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// My dating settings, the dating discovery page and a message request to a profile.
@Composable
internal fun DatingScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    val settings = state.datingSettings.value
    // Keyed on settings: when the holder gets a new value, unsaved edits are dropped and the
    // fields start again from it. With no settings yet they start unchecked and empty.
    var enabled by remember(settings) { mutableStateOf(settings?.enabled ?: false) }
    var bio by remember(settings) { mutableStateOf(settings?.bio ?: "") }
    var lookingFor by remember(settings) { mutableStateOf(settings?.lookingFor ?: "") }
    // Intro drafts keyed by profile userId. They survive recomposition but are not keyed on the
    // profile list, so a draft stays even if its profile leaves the list.
    val intros = remember { mutableStateMapOf<String, String>() }

    // Launches a handler with the signed-in token; the state holders are in scope under their names.
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)

    // Runs once each time the screen enters composition. It loads discovery without a cursor
    // argument and passes the holders that the profiles, next cursor and any error go to.
    LaunchedEffect(Unit) {
        withToken { token -> loadDatingDiscoveryPage(api, token, datingProfiles, nextDatingCursor, message) }
    }

    // SeuraksiApp's column scrolls the whole screen.
    Column {
        Text("Dating", style = MaterialTheme.typography.titleLarge)
        Row {
            Checkbox(enabled, { enabled = it })
            Text("Dating käytössä")
        }
        OutlinedTextField(bio, { bio = it }, label = { Text("Esittely") })
        OutlinedTextField(lookingFor, { lookingFor = it }, label = { Text("Etsin") })
        // Sends the local copies as they are at the click. saveDatingProfile also gets the
        // datingSettings holder; if it writes a new value there, the fields above are rebuilt from
        // it.
        Button(onClick = {
            withToken { token -> saveDatingProfile(api, token, enabled, bio, lookingFor, datingSettings, message) }
        }) { Text("Tallenna dating-profiili") }

        Text("Profiilit", style = MaterialTheme.typography.titleMedium)
        for (profile in state.datingProfiles.value) {
            // Nulls are dropped before joining: userId u1 with no display name, bio "Hei" and no
            // lookingFor gives "u1 · Hei".
            Text(listOfNotNull(profile.displayName ?: profile.userId, profile.bio, profile.lookingFor).joinToString(" · "))
            // The draft belongs to this profile's userId and starts empty.
            OutlinedTextField(
                intros[profile.userId] ?: "",
                { intros[profile.userId] = it },
                label = { Text("Esittelyteksti") },
            )
            Row {
                // The intro is read at the click, outside the coroutine, so an empty field sends
                // an empty string. The whole state is passed along for the handler to update.
                Button(onClick = {
                    val intro = intros[profile.userId] ?: ""
                    withToken { token ->
                        sendMessageRequest(
                            api, token, profile.userId, intro, message, scope, session, offlineRepository, onSessionChange,
                            isSyncing, me, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                            profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                            completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
                            messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                            voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor,
                            myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt,
                            backendStatus,
                        )
                    }
                }) { Text(stringResource(R.string.send_message_request)) }
                // Loads into the shared publicProfile holder. Any error goes to message.
                Button(onClick = {
                    withToken { token -> loadPublicProfileState(api, token, profile.userId, publicProfile, message) }
                }) { Text("Näytä profiili") }
            }
        }
        // The button exists only while a next cursor is set; a null cursor after the last page
        // removes it.
        state.nextDatingCursor.value?.let { cursor ->
            Button(onClick = {
                withToken { token ->
                    when (val page = api.loadDatingDiscovery(token, cursor)) {
                        is ApiResult.Success -> {
                            // Appends to the list as it is when the answer arrives, so the page
                            // goes after whatever is shown then. The cursor is replaced with the
                            // page's own.
                            datingProfiles.value = datingProfiles.value + page.value.items
                            nextDatingCursor.value = page.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = page.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
    }
}
