/*
 * Renders the activities tab: a form that opens on demand, the loaded activity list with leave,
 * join, detail and chat actions, a load-more button, a detail panel for whichever activity was
 * last opened, and the received invites. Remembered local strings hold only the form; everything
 * else is read from SeuraksiState holders. Every server action goes through withToken, whose block
 * runs with SeuraksiState as receiver, so the long argument lists name that state's holders
 * directly and hand them to helpers that write results back into them. Recomposition then redraws
 * from those holders; the screen writes a holder directly only when paging in more activities.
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
import androidx.compose.ui.res.stringResource
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ActivityDraft
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// The activities list with its form, the opened activity's detail and my received activity invites.
@Composable
internal fun ActivitiesScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    // The state's scope is used both to launch handlers through withToken and as the scope
    // argument every refresh helper receives.
    val scope = state.scope
    // Switches the header between the New activity button and the form; remember keeps it across
    // recompositions but not across leaving composition or a configuration change.
    var creating by remember { mutableStateOf(false) }
    // The five form fields hold raw text and are converted only when the create button builds the
    // draft, so no input is rejected while typing.
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var startsAt by remember { mutableStateOf("") }
    // Kept as a string so the field can be empty or hold partial input; it becomes a number only
    // at submit.
    var maxParticipants by remember { mutableStateOf("") }

    // Launches a handler with the signed-in token; the state holders are in scope under their names.
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)

    // A plain Column: the shell around the tabs scrolls.
    Column {
        Text(stringResource(R.string.activities_title), style = MaterialTheme.typography.titleLarge)
        // Collapsed by default; nothing below this branch reads creating, so the list renders the
        // same with the form open or closed.
        if (!creating) {
            Button(onClick = { creating = true }) { Text(stringResource(R.string.new_activity)) }
        } else {
            OutlinedTextField(title, { title = it }, label = { Text("Otsikko") })
            OutlinedTextField(description, { description = it }, label = { Text("Kuvaus") })
            OutlinedTextField(city, { city = it }, label = { Text("Kaupunki") })
            OutlinedTextField(startsAt, { startsAt = it }, label = { Text("Alkamisaika") })
            OutlinedTextField(maxParticipants, { maxParticipants = it }, label = { Text("Enimmäismäärä") })
            Row {
                // The draft is built at tap time, before the launch, so edits made while the
                // request runs don't change what is sent. Blank startsAt becomes null, and
                // toIntOrNull turns "8" into 8 but "", "eight" or "8.5" into null; title,
                // description and city go as typed, even when blank.
                Button(onClick = {
                    val draft = ActivityDraft(
                        title = title,
                        description = description,
                        city = city,
                        startsAt = startsAt.ifBlank { null },
                        maxParticipants = maxParticipants.toIntOrNull(),
                    )
                    withToken { token ->
                        createActivityAndRefresh(
                            api, token, draft, message, scope, session, offlineRepository, onSessionChange, isSyncing, me,
                            showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences, profilePhotos,
                            home, discovery, activities, nextActivitiesCursor, activityInvites, completedActivities, groups,
                            nextGroupsCursor, conversations, nextConversationsCursor, messageRequests, friendRequests,
                            nextFriendRequestsCursor, friends, nextFriendsCursor, blocks, voicePermissions, datingSettings,
                            myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor,
                            adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus,
                        )
                        // Closes the form once createActivityAndRefresh returns, whatever it wrote
                        // to message; the fields aren't cleared, so reopening the form shows the
                        // previous entry.
                        creating = false
                    }
                }) { Text(stringResource(R.string.create_activity)) }
                // Cancel only hides the form; the typed values stay in the remembered fields.
                Button(onClick = { creating = false }) { Text(stringResource(R.string.cancel_activity_creation)) }
            }
        }

        // Checked against the loaded pages only; with an empty list the loop below draws nothing,
        // so this line is the whole list.
        if (state.activities.value.isEmpty()) Text(stringResource(R.string.no_open_activities))
        // Each row's buttons capture this row's activity, so a tap acts on that entry even if the
        // list is replaced before the handler runs.
        for (activity in state.activities.value) {
            // A missing start time leaves an empty segment: title "Walk", city "Oulu", startsAt
            // null and participantCount 3 give "Walk · Oulu ·  · 3 osallistujaa · " followed by
            // the status.
            Text(
                "${activity.title} · ${activity.city} · ${activity.startsAt ?: ""} · " +
                    "${activity.participantCount} osallistujaa · ${activity.status}",
            )
            Row {
                // A participant whose participationStatus is "owner" gets neither button; other
                // participants get Leave and non-participants get Join.
                if (activity.isParticipant) {
                    // The owner can't leave an activity of their own.
                    if (activity.participationStatus != "owner") Button(onClick = {
                        withToken { token ->
                            leaveActivityAndRefresh(
                                api, token, activity, message, scope, session, offlineRepository, onSessionChange, isSyncing,
                                me, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                                profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                                completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
                                messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                                voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor,
                                myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt,
                                backendStatus,
                            )
                        }
                    }) { Text("Poistu") }
                } else {
                    // Takes the same holders as leave, so the list's participant flags change only
                    // through the refresh, not here.
                    Button(onClick = {
                        withToken { token ->
                            joinActivityAndRefresh(
                                api, token, activity, message, scope, session, offlineRepository, onSessionChange, isSyncing,
                                me, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                                profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                                completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
                                messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                                voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor,
                                myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt,
                                backendStatus,
                            )
                        }
                    }) { Text("Liity") }
                }
                // Fills activityDetail and activityJoinRequests, which drive the detail section
                // below; activityDetail holds a single value, so opening another activity replaces
                // the shown detail.
                Button(onClick = {
                    withToken { token ->
                        loadActivityDetailAndRequests(
                            api, token, activity, activityDetail, session, activityJoinRequests, message,
                        )
                    }
                }) { Text("Näytä") }
                // Unlike the other row actions it also receives activeConversation, messages,
                // nextMessagesCursor and navigationViewModel, handing the chat holders over along
                // with the refresh holders.
                Button(onClick = {
                    withToken { token ->
                        openActivityConversation(
                            api, token, activity, activeConversation, message, scope, session, offlineRepository,
                            onSessionChange, isSyncing, me, showOnlineStatus, privacySettings, notificationSnapshot,
                            notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor,
                            activityInvites, completedActivities, groups, nextGroupsCursor, conversations,
                            nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor, friends,
                            nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports,
                            nextAdminReportsCursor, lastSyncedAt, backendStatus, messages, nextMessagesCursor,
                            navigationViewModel,
                        )
                    }
                }) { Text(stringResource(R.string.open_activity_chat)) }
            }
        }
        // The cursor doubles as a has-more flag: once a page returns a null nextCursor the button
        // disappears.
        if (state.nextActivitiesCursor.value != null) {
            Button(onClick = {
                withToken { token ->
                    when (val result = api.loadActivities(token, nextActivitiesCursor.value)) {
                        is ApiResult.Success -> {
                            // Appends rather than replaces, so earlier pages stay; both writes
                            // happen only on success, so an error leaves the cursor in place and
                            // the same page can be requested again.
                            activities.value = activities.value + result.value.activities
                            nextActivitiesCursor.value = result.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = result.message
                    }
                }
            }) { Text(stringResource(R.string.load_more_activities)) }
        }

        val detail = state.activityDetail.value
        if (detail != null) {
            val activity = detail.activity
            // Ownership is derived by comparing the activity's owner id with the signed-in user
            // id, not from participationStatus; it gates the remove buttons and the owner tools
            // below.
            val isOwner = activity.ownerUserId == state.session.value?.userId
            Text(activity.title, style = MaterialTheme.typography.titleMedium)
            // An activity without a description gets no line at all.
            activity.description?.let { Text(it) }
            Text("Osallistujat")
            for (participant in detail.participants) {
                Row {
                    // Falls back to the raw user id when no display name is set.
                    Text(participant.displayName ?: participant.userId)
                    // The owner never gets a remove button on their own row, because their id
                    // equals ownerUserId.
                    if (isOwner && participant.userId != activity.ownerUserId) {
                        // Passes only the participant's id; activityDetail goes along so the
                        // helper has the open detail's holder.
                        Button(onClick = {
                            withToken { token ->
                                removeParticipantAndRefresh(
                                    api, token, activity, participant.userId, message, activityDetail, scope, session,
                                    offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus, privacySettings,
                                    notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                                    activities, nextActivitiesCursor, activityInvites, completedActivities, groups,
                                    nextGroupsCursor, conversations, nextConversationsCursor, messageRequests,
                                    friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                                    voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows,
                                    nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports,
                                    nextAdminReportsCursor, lastSyncedAt, backendStatus,
                                )
                            }
                        }) { Text("Poista") }
                    }
                }
            }
            // Shown as the handler left them: it empties them for anyone but the owner.
            for (request in state.activityJoinRequests.value) {
                // Each request is labelled by the requester's user id only.
                Text("Liittymispyyntö: ${request.userId}")
                Row {
                    // One loop builds both buttons: accept is true for approve and false for
                    // reject, and that flag is the only argument that differs between them.
                    for ((accept, label) in listOf(true to "Hyväksy pyyntö", false to "Hylkää pyyntö")) {
                        Button(onClick = {
                            withToken { token ->
                                decideJoinRequest(
                                    api, token, activity, request, accept, message, activityJoinRequests,
                                    activityDetail, scope, session, offlineRepository, onSessionChange, isSyncing, me,
                                    showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                                    profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                                    completedActivities, groups, nextGroupsCursor, conversations,
                                    nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                                    friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback,
                                    nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor,
                                    adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus,
                                )
                            }
                        }) { Text(label) }
                    }
                }
            }
            // The finish buttons and the invite list are shown only when isOwner is true.
            if (isOwner) {
                Text(stringResource(R.string.activity_tools))
                Row {
                    // completed is true for marking the activity as held and false for cancelling
                    // it; both go to the same helper.
                    for ((completed, label) in listOf(true to "Merkitse toteutuneeksi", false to "Peru aktiviteetti")) {
                        Button(onClick = {
                            withToken { token ->
                                finishActivityAndRefresh(
                                    api, token, activity, completed, message, activityDetail, scope, session,
                                    offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus, privacySettings,
                                    notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                                    activities, nextActivitiesCursor, activityInvites, completedActivities, groups,
                                    nextGroupsCursor, conversations, nextConversationsCursor, messageRequests,
                                    friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                                    voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows,
                                    nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports,
                                    nextAdminReportsCursor, lastSyncedAt, backendStatus,
                                )
                            }
                        }) { Text(label) }
                    }
                }
                // Lists every friend in the friends holder, which holds only the pages loaded so
                // far.
                for (friend in state.friends.value) {
                    // Unlike the other actions this call gets no list holders, only message.
                    Button(onClick = { withToken { token -> sendActivityInvite(api, token, activity, friend, message) } }) {
                        // The label falls back from display name to email to user id, so a friend
                        // with neither name nor email is shown by id.
                        Text("Kutsu: ${friend.displayName ?: friend.email ?: friend.userId}")
                    }
                }
            }
        }

        // Received invites render whether or not a detail is open, after the list and detail
        // sections.
        for (invite in state.activityInvites.value) {
            Text("Kutsu aktiviteettiin: ${invite.title}")
            Row {
                // accept is true for the accept button and false for the reject button; the rest
                // of the call is identical.
                for ((accept, label) in listOf(true to "Hyväksy kutsu", false to "Hylkää kutsu")) {
                    Button(onClick = {
                        withToken { token ->
                            decideActivityInvite(
                                api, token, invite, accept, message, scope, session, offlineRepository, onSessionChange,
                                isSyncing, me, showOnlineStatus, privacySettings, notificationSnapshot,
                                notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor,
                                activityInvites, completedActivities, groups, nextGroupsCursor, conversations,
                                nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor, friends,
                                nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                                noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports,
                                nextAdminReportsCursor, lastSyncedAt, backendStatus,
                            )
                        }
                    }) { Text(label) }
                }
            }
        }
    }
}
