/*
 * Sends friend requests by user id and lists incoming pending requests with accept and reject. It
 * also lists my friends with profile and block buttons, and blocked users with unblock. Requests,
 * friends and blocks come from shared state holders. The request and friend lists have load-more
 * buttons that append a page and move their cursors. Every action launches through withToken, and
 * the actions that change data get the full set of state holders to update.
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
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Send a friend request, my incoming requests, my friends (paged) and my blocks.
@Composable
internal fun FriendsScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    // The only local state is the typed user id. It survives recomposition and is not cleared here
    // after a send.
    var toUserId by remember { mutableStateOf("") }

    // Launches a handler with the signed-in token; the state holders are in scope under their names.
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)

    // SeuraksiApp's column scrolls the whole screen.
    Column {
        Text(stringResource(R.string.friends_title), style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(toUserId, { toUserId = it }, label = { Text("Käyttäjätunnus") })
        // The id is trimmed at send: "  u42 " goes as "u42". An empty field sends an empty string,
        // since no check is made here.
        Button(onClick = {
            withToken { token ->
                sendFriendRequest(
                    api, token, toUserId.trim(), message, scope, session, offlineRepository, onSessionChange, isSyncing, me,
                    showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences, profilePhotos,
                    home, discovery, activities, nextActivitiesCursor, activityInvites, completedActivities, groups,
                    nextGroupsCursor, conversations, nextConversationsCursor, messageRequests, friendRequests,
                    nextFriendRequestsCursor, friends, nextFriendsCursor, blocks, voicePermissions, datingSettings,
                    myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor,
                    adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus,
                )
            }
        }) { Text("Lähetä kaveripyyntö") }

        Text("Saapuneet pyynnöt", style = MaterialTheme.typography.titleMedium)
        // friendRequests holds more than incoming requests. Only those addressed to my userId with
        // status exactly "pending" are shown. Sent or answered requests stay in the list but are
        // hidden.
        val incoming = state.friendRequests.value.filter {
            it.recipientUserId == state.session.value?.userId && it.status == "pending"
        }
        // The empty text follows the filtered list, so it shows even when friendRequests holds
        // only other requests.
        if (incoming.isEmpty()) Text(stringResource(R.string.no_pending_requests))
        for (request in incoming) {
            // Shows the email when known, else the requester's id.
            Text(request.requesterEmail ?: request.requesterUserId)
            Row {
                // Accept passes the request id and every holder for acceptFriendRequest to update.
                Button(onClick = {
                    withToken { token ->
                        acceptFriendRequest(
                            api, token, request.id, message, scope, session, offlineRepository, onSessionChange, isSyncing,
                            me, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                            profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                            completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
                            messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                            voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor,
                            myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt,
                            backendStatus,
                        )
                    }
                }) { Text("Hyväksy") }
                // Reject passes the same arguments to rejectFriendRequestAndRefresh.
                Button(onClick = {
                    withToken { token ->
                        rejectFriendRequestAndRefresh(
                            api, token, request.id, message, scope, session, offlineRepository, onSessionChange, isSyncing,
                            me, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                            profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                            completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
                            messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                            voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor,
                            myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt,
                            backendStatus,
                        )
                    }
                }) { Text("Hylkää") }
            }
        }
        // Paging works on the unfiltered list. A new page is appended whole and filtered on the
        // next composition, so it may add no visible row.
        state.nextFriendRequestsCursor.value?.let { cursor ->
            Button(onClick = {
                withToken { token ->
                    when (val page = api.loadFriendRequests(token, cursor)) {
                        is ApiResult.Success -> {
                            // Appends to the list as it is when the answer arrives and replaces
                            // the cursor. A null cursor hides the button.
                            friendRequests.value = friendRequests.value + page.value.items
                            nextFriendRequestsCursor.value = page.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = page.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }

        // My friends, drawn from the shared friends holder.
        Text("Omat kaverit", style = MaterialTheme.typography.titleMedium)
        for (friend in state.friends.value) {
            // The first non-null of display name, email and user id is shown.
            Text(friend.displayName ?: friend.email ?: friend.userId)
            Row {
                // Loads into the shared publicProfile holder; this screen does not draw it.
                Button(onClick = {
                    withToken { token -> loadPublicProfileState(api, token, friend.userId, publicProfile, message) }
                }) { Text("Näytä profiili") }
                // Blocks by the friend's userId through blockUserAndRefresh, with every holder.
                Button(onClick = {
                    withToken { token ->
                        blockUserAndRefresh(
                            api, token, friend.userId, message, scope, session, offlineRepository, onSessionChange,
                            isSyncing, me, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                            profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                            completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
                            messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                            voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor,
                            myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt,
                            backendStatus,
                        )
                    }
                }) { Text("Estä") }
            }
        }
        // Paging for friends works like paging for requests: the button shows while a cursor
        // exists, and each page is appended with the cursor moved on.
        state.nextFriendsCursor.value?.let { cursor ->
            Button(onClick = {
                withToken { token ->
                    when (val page = api.loadFriends(token, cursor)) {
                        is ApiResult.Success -> {
                            // Appends to the list as it stands at the answer. A null next cursor
                            // hides the button.
                            friends.value = friends.value + page.value.items
                            nextFriendsCursor.value = page.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = page.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }

        // Blocked users, drawn from the shared blocks holder.
        Text("Estetyt", style = MaterialTheme.typography.titleMedium)
        // Each blocked user shows a display name or id and a button to lift the block.
        for (blocked in state.blocks.value) {
            Text(blocked.displayName ?: blocked.userId)
            // Unblocks by userId through unblockUserAndRefresh, which also gets the holders.
            Button(onClick = {
                withToken { token ->
                    unblockUserAndRefresh(
                        api, token, blocked.userId, message, scope, session, offlineRepository, onSessionChange, isSyncing,
                        me, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences,
                        profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites,
                        completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
                        messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
                        voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor,
                        myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt,
                        backendStatus,
                    )
                }
            }) { Text("Poista esto") }
        }
    }
}
