/*
 * Lets me rate other participants of my completed activities or report them as absent. It also
 * lets me answer no-shows reported against me and page through my given feedback and my no-shows.
 * Rating, note, reason and statement are single screen-wide fields, so whatever they hold goes
 * with whichever participant or no-show button is pressed. The send, report, confirm and dispute
 * handlers get every shared state holder. The two load-more buttons append pages to myFeedback and
 * noShows and move their cursors.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Completed activities with rating and no-show reporting, my feedback and my no-shows.
@Composable
internal fun FeedbackScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    // There is one draft for the whole screen, not one per participant. These fields are not
    // cleared here after a send.
    val rating = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val statement = remember { mutableStateOf("") }
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)
    // SeuraksiApp's column scrolls; a nested verticalScroll would get an unbounded height.
    Column(Modifier.padding(16.dp)) {
        Text(stringResource(R.string.feedback_after_activity))
        // The rating is parsed only at send. "4" gives 4, while "", "abc" or " 4" fall back to 0
        // through toIntOrNull. No 1 to 5 range check is made here.
        OutlinedTextField(rating.value, { rating.value = it }, label = { Text("Arvio (1–5)") })
        OutlinedTextField(note.value, { note.value = it }, label = { Text("Huomio") })
        OutlinedTextField(reason.value, { reason.value = it }, label = { Text("Poissaolon syy") })
        // Each completed activity lists its participants except the one whose userId equals mine.
        state.completedActivities.value.forEach { completed ->
            Text(completed.activity.title)
            completed.participants.filter { it.userId != state.session.value?.userId }.forEach { participant ->
                val name = participant.displayName ?: participant.userId
                TextButton(onClick = {
                    withToken {
                        // it is the token from withToken. The activity id, participant, parsed
                        // rating and note go first, then the state holders for the handler to
                        // update.
                        sendFeedbackAndRefresh(
                            api, it, completed.activity.id, participant.userId, rating.value.toIntOrNull() ?: 0, note.value,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Arvioi $name") }
                TextButton(onClick = {
                    withToken {
                        // Sends the screen-wide reason as it is, or empty if nothing was typed.
                        reportNoShowAndRefresh(
                            api, it, completed.activity.id, participant.userId, reason.value,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Ilmoita poissaolo: $name") }
            }
        }
        Text("Antamani palautteet")
        // A null note prints as empty: rating 4 without a note gives "4/5 ".
        state.myFeedback.value.forEach { Text("${it.rating}/5 ${it.note.orEmpty()}") }
        // Shown only while a next cursor exists.
        if (state.nextFeedbackCursor.value != null) {
            Button(onClick = {
                withToken {
                    // The cursor is read inside the coroutine when it runs, not captured when the
                    // button was drawn.
                    when (val result = api.loadMyFeedback(it, nextFeedbackCursor.value)) {
                        is ApiResult.Success -> {
                            // Appends the page to the list as it is at the answer and moves the
                            // cursor. A null next cursor hides the button.
                            myFeedback.value = myFeedback.value + result.value.items
                            nextFeedbackCursor.value = result.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = result.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
        Text("Poissaolot")
        OutlinedTextField(statement.value, { statement.value = it }, label = { Text("Oma selvitys") })
        // Each no-show shows its title, the reported user and its status, with the reason only
        // when one is set.
        state.noShows.value.forEach { noShow ->
            Text("${noShow.activityTitle}: ${noShow.reportedUserId} (${noShow.status})")
            noShow.reason?.let { Text("Poissaolon syy: $it") }
            // Only the reported user answers an open no-show: confirm or dispute.
            if (noShow.canConfirm) {
                TextButton(onClick = {
                    withToken {
                        // Confirm sends only the no-show id; the statement field is not used.
                        confirmNoShowAndRefresh(
                            api, it, noShow.id,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Vahvista") }
                TextButton(onClick = {
                    withToken {
                        // Dispute sends the one shared statement, so the same text goes with
                        // whichever no-show is disputed.
                        disputeNoShowAndRefresh(
                            api, it, noShow.id, statement.value,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Kiistä") }
            }
        }
        if (state.nextNoShowsCursor.value != null) {
            Button(onClick = {
                withToken {
                    // Same paging as feedback: the cursor is read when the coroutine runs, the
                    // page is appended and the cursor replaced.
                    when (val result = api.loadNoShows(it, nextNoShowsCursor.value)) {
                        is ApiResult.Success -> {
                            noShows.value = noShows.value + result.value.items
                            nextNoShowsCursor.value = result.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = result.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
    }
}
