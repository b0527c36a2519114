/*
 * Creates, lists, joins and leaves groups, opens a group's chat, and shows one group's members
 * with owner and admin controls. Group detail is loaded through showDetail. It publishes a result
 * only if groupDetailAskedFor still names that group, so a click must set that id before
 * launching. The detail block draws below the list from state.groupDetail, taking the group's
 * settings from the list when the group is there. Each role-changing action is followed by reload,
 * which loads the detail again only after the handler has cleared it.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDetail
import net.dalnerel.jamps.seuraksi.network.GroupDraft
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Groups list with load more, the create form, and per group join, leave, members and chat; the
// owner and admins manage voice, admins, bans and ownership in the detail.
@Composable
internal fun GroupsScreen(
    api: SeuraksiApi,
    state: SeuraksiState,
    offlineRepository: OfflineRepository,
    navigationViewModel: AppNavigationViewModel,
    onSessionChange: (AuthSession?) -> Unit,
) {
    val scope = state.scope
    // Create form drafts, one set for the screen. They are not cleared here after creating.
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("") }
    fun withToken(block: suspend SeuraksiState.(String) -> Unit) = state.withToken(scope, block)
    // Only the group last asked for is shown: a late answer for another group is dropped.
    val showDetail: suspend SeuraksiState.(String, Group) -> Unit = { token, group ->
        val loaded = mutableStateOf<GroupDetail?>(null)
        loadGroupDetailInto(api, token, group, loaded, message)
        if (groupDetailAskedFor.value == group.id) loaded.value?.let { groupDetail.value = it }
    }
    // SeuraksiApp's column scrolls the whole tab.
    Column {
        Text(stringResource(R.string.groups_title))
        OutlinedTextField(name.value, { name.value = it }, label = { Text("Ryhmän nimi") })
        OutlinedTextField(description.value, { description.value = it }, label = { Text("Kuvaus") })
        OutlinedTextField(city.value, { city.value = it }, label = { Text("Kaupunki") })
        // The draft is built when the coroutine runs from the three fields, passed in the order
        // name, description, city.
        Button(onClick = {
            withToken {
                createGroupAndRefresh(
                    api, it, GroupDraft(name.value, description.value, city.value),
                    message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                    privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                    activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                    conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                    friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                    noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                    lastSyncedAt, backendStatus,
                )
            }
        }) { Text("Luo ryhmä") }
        // With no loaded groups only this message shows, and the loop below draws nothing.
        if (state.groups.value.isEmpty()) Text(stringResource(R.string.no_open_groups))
        state.groups.value.forEach { group ->
            Text("${group.name} (${group.city}, ${group.memberCount} jäsentä)")
            // Membership chooses the button: members get leave, everyone else gets join.
            if (group.isMember) {
                TextButton(onClick = {
                    withToken {
                        leaveGroupAndRefresh(
                            api, it, group,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Poistu ryhmästä") }
            } else {
                TextButton(onClick = {
                    withToken {
                        joinGroupAndRefresh(
                            api, it, group,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text("Liity ryhmään") }
            }
            // The asked-for id is set at the click, before the coroutine starts. An answer for an
            // earlier click then meets a different id and is dropped.
            TextButton(onClick = {
                state.groupDetailAskedFor.value = group.id
                withToken { showDetail(it, group) }
            }) {
                Text("Jäsenet")
            }
            TextButton(onClick = {
                withToken {
                    // Besides the usual holders, openGroupConversation gets the navigation view
                    // model, activeConversation, messages and nextMessagesCursor.
                    openGroupConversation(
                        api, it, group, navigationViewModel, activeConversation,
                        message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                        privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                        activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                        conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                        friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                        noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                        lastSyncedAt, backendStatus, messages, nextMessagesCursor,
                    )
                }
            }) { Text(stringResource(R.string.open_group_chat)) }
        }
        // The cursor is read inside the coroutine. This page carries its entries under groups
        // rather than items.
        if (state.nextGroupsCursor.value != null) {
            Button(onClick = {
                withToken {
                    when (val result = api.loadGroups(it, nextGroupsCursor.value)) {
                        is ApiResult.Success -> {
                            // Appends the page to the list as it is at the answer and replaces the
                            // cursor. A null cursor hides the button.
                            groups.value = groups.value + result.value.groups
                            nextGroupsCursor.value = result.value.nextCursor
                        }
                        is ApiResult.Error -> message.value = result.message
                    }
                }
            }) { Text(stringResource(R.string.load_more)) }
        }
        // Draws whatever detail was last published, after the list, until a handler clears it.
        state.groupDetail.value?.let { detail ->
            // The refreshed list holds the group's current settings, the detail its members.
            val group = state.groups.value.find { it.id == detail.group.id } ?: detail.group
            // Null with no session, in which case no member matches me and the owner check fails
            // unless ownerUserId is null too.
            val myId = state.session.value?.userId
            // The handlers that change roles drop the detail once done; it is loaded again for the new state.
            val reload: suspend SeuraksiState.(String) -> Unit = { if (groupDetail.value == null) showDetail(it, group) }
            Text("${group.name}: ${detail.members.size} jäsentä")
            detail.members.forEach { member -> Text("${member.displayName ?: member.userId} (${member.role})") }
            val myRole = detail.members.firstOrNull { it.userId == myId }?.role
            // Controls show for the owner or a member whose role is exactly "admin". A non-owner
            // with role "member" sees only the member list.
            if (group.ownerUserId == myId || myRole == "admin") {
                TextButton(onClick = {
                    withToken {
                        setGroupVoiceEnabledAndRefresh(
                            api, it, group, !group.voiceEnabled,
                            message, scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                            privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                            activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                            conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                            friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                            noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                            lastSyncedAt, backendStatus,
                        )
                    }
                }) { Text(if (group.voiceEnabled) "Voice pois" else "Voice päälle") }
                // Every other member gets the three actions; my own row gets none.
                detail.members.filter { it.userId != myId }.forEach { member ->
                    val who = member.displayName ?: member.userId
                    // Any role other than "admin" offers promotion, and "admin" offers demotion.
                    val makeAdmin = member.role != "admin"
                    TextButton(onClick = {
                        withToken {
                            // groupDetail is passed to the handler along with the member id and
                            // the admin flag.
                            setGroupAdminAndRefresh(
                                api, it, group, member.userId, makeAdmin, message, groupDetail,
                                scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                                privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                                activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                                conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                                friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                                noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                                lastSyncedAt, backendStatus,
                            )
                            // Runs in the same coroutine after the handler returns, so it sees
                            // whether the detail was cleared.
                            reload(it)
                        }
                    }) { Text(if (makeAdmin) "Tee adminiksi: $who" else "Poista admin: $who") }
                    TextButton(onClick = {
                        withToken {
                            // Bans by member id, with the same detail holder and a reload
                            // afterwards.
                            banMemberAndRefresh(
                                api, it, group, member.userId, message, groupDetail,
                                scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                                privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                                activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                                conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                                friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                                noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                                lastSyncedAt, backendStatus,
                            )
                            reload(it)
                        }
                    }) { Text("Bannaa: $who") }
                    TextButton(onClick = {
                        withToken {
                            // Transfers ownership to this member, with the same detail holder.
                            transferGroupOwnershipAndRefresh(
                                api, it, group, member.userId, message, groupDetail,
                                scope, session, offlineRepository, onSessionChange, isSyncing, me, showOnlineStatus,
                                privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery,
                                activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor,
                                conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor,
                                friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor,
                                noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor,
                                lastSyncedAt, backendStatus,
                            )
                            // Brings the detail back with the members' roles as the server now
                            // reports them, if the handler cleared it.
                            reload(it)
                        }
                    }) { Text("Siirrä omistajuus: $who") }
                }
            }
        }
    }
}
