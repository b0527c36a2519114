/*
 * Builds the moderation screen from remembered form fields and the shared SeuraksiState: a report
 * form, then the user's own reports, then the admin report queue. Every action goes through
 * withToken, whose block has SeuraksiState as its receiver, so names such as message, myReports or
 * adminReports inside a block are that state's holders. Submitting, assigning and resolving hand
 * the whole set of session holders to helper functions. The two Load more buttons page their own
 * list directly. Both lists are read from state during composition, so any later write to them is
 * redrawn here.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Report a user, activity, group or message; my reports; the admin queue with assign and resolve.
@Composable
internal fun ModerationScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    // The scope comes from the shared state rather than a composition-local scope, and it is both
    // given to withToken and passed on to the helpers.
    val scope = state.scope
    // The form values live only in remember, so they survive recomposition but start over when the
    // screen leaves composition. The report type starts at "user", one of the four keys offered by
    // the chips below.
    val targetType = remember { mutableStateOf("user") }
    val targetId = remember { mutableStateOf("") }
    val reason = remember { mutableStateOf("") }
    val details = remember { mutableStateOf("") }
    val resolution = remember { mutableStateOf("") }
    // The block's receiver is SeuraksiState, so the long argument lists below take their holders
    // from the state without a state. prefix.
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)
    // SeuraksiApp's column scrolls; a nested verticalScroll would get an unbounded height.
    Column(Modifier.padding(16.dp)) {
        Text("Ilmoita sisällöstä tai käyttäjästä")
        Row {
            // The first value of each pair is what targetType stores and submitReport receives,
            // and the second is only the chip label. Because selection compares the stored key,
            // exactly one chip is shown as selected.
            listOf("user" to "Käyttäjä", "activity" to "Aktiviteetti", "group" to "Ryhmä", "message" to "Viesti")
                .forEach { (type, label) ->
                    FilterChip(targetType.value == type, { targetType.value = type }, label = { Text(label) })
                }
        }
        OutlinedTextField(targetId.value, { targetId.value = it }, label = { Text("Kohteen tunnus") })
        OutlinedTextField(reason.value, { reason.value = it }, label = { Text("Syy") })
        OutlinedTextField(details.value, { details.value = it }, label = { Text("Lisätiedot") })
        Button(onClick = {
            withToken {
                // The arguments are positional, so their order must match submitReport's parameter
                // list. Many holders share a type, for example the nullable String cursors, so
                // swapping two of them would still compile.
                submitReport(
                    api, it, targetType.value, targetId.value, reason.value, details.value,
                    message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                    privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                    activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                    conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                    friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                    noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                    lastSyncedAt, backendStatus,
                )
            }
        }) { Text("Lähetä ilmoitus") }
        Text("Omat ilmoitukset")
        // Each line shows target type, target id, reason and status, in that order.
        state.myReports.value.forEach { Text("${it.targetType} ${it.targetId}: ${it.reason} (${it.status})") }
        // A null cursor means there are no more pages, so the button appears only while the server
        // has reported a next cursor.
        if (state.nextMyReportsCursor.value != null) {
            Button(onClick = {
                withToken {
                    // The stored cursor picks the next page. For example, with 20 reports shown
                    // and a cursor of "c2", a page of 20 gives 40 rows and the returned cursor
                    // replaces "c2". On error, neither the list nor the cursor changes, so
                    // pressing again asks for the same page.
                    when (val result = api.loadMyReports(it, nextMyReportsCursor.value)) {
                        is ApiResult.Success -> {
                            // New items are appended after the existing ones rather than replacing
                            // them, so earlier pages stay visible.
                            myReports.value = myReports.value + result.value.items
                            nextMyReportsCursor.value = result.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = result.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
        // The queue is filled by refreshSessionData for admins only; others see it empty.
        Text("Ilmoitusjono")
        // A single resolution text serves every row, so whichever report's resolve button is
        // pressed gets the text currently in this field.
        OutlinedTextField(resolution.value, { resolution.value = it }, label = { Text("Ratkaisu") })
        // Each row captures its own report, so the buttons below act on that row's id.
        state.adminReports.value.forEach { report ->
            Text("${report.targetType} ${report.targetId}: ${report.reason} (${report.status})")
            // A resolved report takes no more actions.
            if (report.status != "resolved") Row {
                // Assigning sends only the report id, with no text from the form.
                TextButton(onClick = {
                    withToken {
                        assignReportAndRefresh(
                            api, it, report.id,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Ota käsittelyyn") }
                TextButton(onClick = {
                    withToken {
                        // The resolution is read from the shared field when the block runs,
                        // together with this row's report id.
                        resolveReport(
                            api, it, report.id, resolution.value,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Ratkaise") }
            }
        }
        // Queue paging works the same way as the own-reports list above, using the admin cursor
        // and list.
        if (state.nextAdminReportsCursor.value != null) {
            Button(onClick = {
                withToken {
                    // On success, the page is appended and the cursor advanced. On error, only the
                    // message changes, so the same page can be requested again.
                    when (val result = api.loadAdminReports(it, nextAdminReportsCursor.value)) {
                        is ApiResult.Success -> {
                            adminReports.value = adminReports.value + result.value.items
                            nextAdminReportsCursor.value = result.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = result.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
    }
}
