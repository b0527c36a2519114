/*
 * Lets a participant or owner of an activity vote on, propose and lock meeting times. Tapping an
 * activity records its id locally and launches refreshTimeOptions; the options below then render
 * from the shared state.timeOptions. Voting and proposing pass only the holders needed to reload
 * time options. Locking passes every session holder that refreshSessionData takes, plus
 * timeOptions. All work goes through state.withToken, so nothing launches while signed out.
 */
package net.dalnerel.jamps.seuraksi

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
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// One of my activities, its time options with votes, a proposal field and, for the owner, locking.
@Composable
internal fun SchedulingScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    // Remembered only in composition: leaving the screen forgets the selection, while
    // state.timeOptions keeps the last loaded options.
    var selectedId by remember { mutableStateOf<String?>(null) }
    // The text is sent as typed, with no parsing before proposeActivityTimeAndRefresh, and the
    // field keeps its text after sending.
    var proposedAt by remember { mutableStateOf("") }
    // Read from the session at each recomposition; it feeds both the filter below and the owner
    // check for locking.
    val userId = state.session.value?.userId

    // Launches a handler with the signed-in token; the state holders are in scope under their names.
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)

    // A plain Column: the shell around the tabs scrolls.
    Column {
        Text("Omat aktiviteetit", style = MaterialTheme.typography.titleLarge)
        // Recomputed from state.activities at every recomposition. If the selected activity drops
        // out of this list, find below returns null and the options section disappears.
        val mine = state.activities.value.filter { it.isParticipant || it.ownerUserId == userId }
        if (mine.isEmpty()) Text("Ei omia aktiviteetteja.")
        for (activity in mine) {
            Button(onClick = {
                selectedId = activity.id
                withToken { refreshTimeOptions(scope, session, api, timeOptions, message, activity.id) }
            }) { Text(activity.title) }
        }

        val activity = mine.find { it.id == selectedId }
        if (activity != null) {
            // Options are not matched to the selected activity. Right after tapping a second
            // activity, the first one's options still show under it until the new load replaces
            // them.
            for (option in state.timeOptions.value) {
                Text(
                    "${option.startsAt} · ${option.status} · kyllä ${option.yesVotes}, ehkä ${option.maybeVotes}, " +
                        "ei ${option.noVotes}" + (option.myVote?.let { " · oma ääni: $it" } ?: ""),
                )
                // A locked or closed option takes no more votes.
                if (option.status == "open") Row {
                    // In each pair the first value goes to the API and the second is the button
                    // label.
                    for ((vote, label) in listOf("yes" to "Kyllä", "maybe" to "Ehkä", "no" to "Ei")) {
                        Button(onClick = {
                            withToken { token ->
                                voteActivityTimeAndRefresh(
                                    api, token, activity, option, vote, message, scope, session, timeOptions,
                                )
                            }
                        }) { Text(label) }
                    }
                    // Locking is offered only to the owner and only on open options, because this
                    // Row sits inside the open-status check.
                    if (activity.ownerUserId == userId) {
                        Button(onClick = {
                            withToken { token ->
                                lockActivityTimeAndRefresh(
                                    api, token, activity, option, message, scope, session, offlineRepository,
                                    onSessionChange, isSyncing, me, showOnlineStatus, privacySettings, notificationSnapshot,
                                    notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor,
                                    activityInvites, completedActivities, groups, nextGroupsCursor, conversations,
                                    nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                                    friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback,
                                    nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor,
                                    adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus, timeOptions,
                                )
                            }
                        }) { Text("Lukitse") }
                    }
                }
            }
            OutlinedTextField(proposedAt, { proposedAt = it }, label = { Text("Ehdotettu aika") })
            Button(onClick = {
                withToken { token ->
                    proposeActivityTimeAndRefresh(api, token, activity, proposedAt, message, scope, session, timeOptions)
                }
            }) { Text("Ehdota aikaa") }
        }
    }
}
