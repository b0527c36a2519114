/*
 * Renders the voice tab: a peer id field, the user's voice permissions with accept and revoke
 * buttons, a local call-state switcher and a form for sending raw signals. A LaunchedEffect keyed
 * on the session token polls for incoming signals and appends them to screen-local state. Each
 * server action runs through state.withToken, whose block has SeuraksiState as receiver, so the
 * helper calls pass that state's fields by name. Field text and received signals are held with
 * remember, so they survive recomposition but start over when the screen leaves composition, while
 * the call state is kept in the passed-in state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.VoiceSignal

// Voice permissions and call signalling only; no audio is carried.
@Composable
internal fun VoiceScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    // The same peer id is the target of both the permission request and the signal sent below.
    val peerId = remember { mutableStateOf("") }
    val kind = remember { mutableStateOf("offer") }
    val payload = remember { mutableStateOf("") }
    // Holds signals in arrival order; only the poll loop adds to it.
    val incoming = remember { mutableStateOf(listOf<VoiceSignal>()) }
    // Null when signed out; then no permission side matches, so the other party is taken as
    // userAId.
    val myId = state.session.value?.userId
    // Shortens the four server handlers; the block gets SeuraksiState as receiver and a String,
    // passed on to each helper as it.
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)
    // While the tab is open, incoming signals are fetched and each one acknowledged once shown.
    LaunchedEffect(state.session.value?.token) {
        // Without a token the effect ends at once; a later sign-in changes the key and starts a
        // new loop, and a changed token cancels the running one.
        val token = state.session.value?.token ?: return@LaunchedEffect
        // Runs until the effect is cancelled by leaving composition or a token change; delay is a
        // suspension point, so cancellation is picked up there at the latest.
        while (true) {
            val result = api.loadVoiceSignals(token)
            // An Error result is dropped without a message, and the next try comes after the same
            // delay.
            if (result is ApiResult.Success) {
                result.value.forEach { signal ->
                    incoming.value = incoming.value + signal
                    // Acknowledged only after the signal is added to the list; the acknowledge
                    // result is not checked.
                    api.acknowledgeVoiceSignal(token, signal.id)
                }
            }
            // Waits 3 seconds after each round finishes, so rounds are 3 s plus the request time
            // apart.
            delay(3_000)
        }
    }
    // SeuraksiApp's column scrolls; a nested verticalScroll would get an unbounded height.
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.voice_calls))
        OutlinedTextField(peerId.value, { peerId.value = it }, label = { Text("Käyttäjän tunnus") })
        Button(onClick = {
            withToken {
                requestVoicePermissionAndRefresh(
                    api, it, peerId.value,
                    message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                    privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                    activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                    conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                    friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                    noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                    lastSyncedAt, backendStatus,
                )
            }
        }) { Text("Pyydä voice-oikeus") }
        // The other party is whichever side is not me: with userAId u1, userBId u2 and myId u2,
        // other is u1; with myId u1 it is u2.
        state.voicePermissions.value.forEach { permission ->
            val other = if (permission.userAId == myId) permission.userBId else permission.userAId
            Text("$other: ${permission.status}")
            Row {
                // Accept appears only on pending requests made by someone else; my own pending
                // requests show just the revoke button.
                if (permission.requestedByUserId != myId && permission.status == "pending") {
                    TextButton(onClick = {
                        withToken {
                            acceptVoicePermissionAndRefresh(
                                api, it, other,
                                message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                                privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                                activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                                conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                                friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                                noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                                lastSyncedAt, backendStatus,
                            )
                        }
                    }) { Text("Hyväksy") }
                }
                // Revoke is offered on every row, whatever the status.
                TextButton(onClick = {
                    withToken {
                        revokeVoicePermissionAndRefresh(
                            api, it, other,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Peru") }
            }
        }
        Text("Puhelun tila: ${state.voiceCallState.value}")
        Row {
            // Each button stores the English value while showing the Finnish label;
            // updateVoiceCallState writes it with no check and no server call.
            listOf("calling" to "Soitetaan", "connected" to "Puhelussa", "ended" to "Päättynyt").forEach { (value, label) ->
                TextButton(onClick = { updateVoiceCallState(value, state.voiceCallState) }) { Text(label) }
            }
        }
        // The payload is typed as key=value lines and sent as a flat JSON object.
        OutlinedTextField(kind.value, { kind.value = it }, label = { Text("Signaalin tyyppi") })
        OutlinedTextField(payload.value, { payload.value = it }, label = { Text("Sisältö (avain=arvo)") })
        Button(onClick = {
            withToken {
                // Lines without '=' are dropped and each line splits at its first '=': "sdp=a=b"
                // gives key sdp and value a=b. A repeated key keeps its last value.
                sendVoiceSignalAndReport(
                    api, it, peerId.value, kind.value,
                    payload.value.lines().filter { line -> '=' in line }
                        .associate { line -> line.substringBefore('=') to line.substringAfter('=') },
                    message,
                )
            }
        }) { Text("Lähetä signaali") }
        Text("Saapuneet signaalit")
        // Listed oldest first, in the order the poll loop appended them.
        incoming.value.forEach { Text("${it.kind} käyttäjältä ${it.senderUserId}: ${it.payload}") }
    }
}
