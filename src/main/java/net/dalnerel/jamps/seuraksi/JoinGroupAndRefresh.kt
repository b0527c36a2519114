/*
 * Joins a group through the backend and, if the join succeeds, reloads the app's session-wide
 * state so the screens can reflect the new membership. The function only passes along the many
 * Compose state holders it receives and reads none of them itself. Apart from the confirmation
 * text, any writes to those holders happen inside refreshSessionData. A failed join changes only
 * message.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityInvite
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.BackendStatus
import net.dalnerel.jamps.seuraksi.network.BlockedUser
import net.dalnerel.jamps.seuraksi.network.CompletedActivity
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DatingSettings
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Friend
import net.dalnerel.jamps.seuraksi.network.FriendRequest
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.HomeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeetingFeedback
import net.dalnerel.jamps.seuraksi.network.MessageRequest
import net.dalnerel.jamps.seuraksi.network.NoShow
import net.dalnerel.jamps.seuraksi.network.NotificationPreferences
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.PrivacySettings
import net.dalnerel.jamps.seuraksi.network.ProfilePhoto
import net.dalnerel.jamps.seuraksi.network.Report
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import net.dalnerel.jamps.seuraksi.network.VoicePermission

/**
 * Suspends until the join request returns. token is used only for that request, while the refresh
 * receives the session state instead. The list, snapshot and cursor holders are passed in the
 * positional order refreshSessionData expects, so adding or reordering one must be matched in both
 * signatures.
 */
internal suspend fun joinGroupAndRefresh(api: SeuraksiApi, token: String, group: Group, message: MutableState<String>, scope: CoroutineScope, session: MutableState<AuthSession?>, offlineRepository: OfflineRepository, onSessionChange: (AuthSession?) -> Unit, isSyncing: MutableState<Boolean>, me: MutableState<MeSnapshot?>, showOnlineStatus: MutableState<Boolean>, privacySettings: MutableState<PrivacySettings?>, notificationSnapshot: MutableState<NotificationSnapshot?>, notificationPreferences: MutableState<NotificationPreferences?>, profilePhotos: MutableState<List<ProfilePhoto>>, home: MutableState<HomeSnapshot?>, discovery: MutableState<DiscoverySnapshot?>, activities: MutableState<List<Activity>>, nextActivitiesCursor: MutableState<String?>, activityInvites: MutableState<List<ActivityInvite>>, completedActivities: MutableState<List<CompletedActivity>>, groups: MutableState<List<Group>>, nextGroupsCursor: MutableState<String?>, conversations: MutableState<List<Conversation>>, nextConversationsCursor: MutableState<String?>, messageRequests: MutableState<List<MessageRequest>>, friendRequests: MutableState<List<FriendRequest>>, nextFriendRequestsCursor: MutableState<String?>, friends: MutableState<List<Friend>>, nextFriendsCursor: MutableState<String?>, blocks: MutableState<List<BlockedUser>>, voicePermissions: MutableState<List<VoicePermission>>, datingSettings: MutableState<DatingSettings?>, myFeedback: MutableState<List<MeetingFeedback>>, nextFeedbackCursor: MutableState<String?>, noShows: MutableState<List<NoShow>>, nextNoShowsCursor: MutableState<String?>, myReports: MutableState<List<Report>>, nextMyReportsCursor: MutableState<String?>, adminReports: MutableState<List<Report>>, nextAdminReportsCursor: MutableState<String?>, lastSyncedAt: MutableState<String?>, backendStatus: MutableState<BackendStatus?>) {
    // Only group.id is sent to the server, and group.name is used only for the local confirmation
    // text. On Error the message state is set to the result's message and no refresh runs.
    when (val result = api.joinGroup(token, group.id)) {
        is ApiResult.Success -> {
            // The confirmation is written before the refresh starts, and the same message state is
            // also handed to refreshSessionData, which may replace it.
            message.value = "Liitytty ryhmään: ${group.name}"
            // The joined group is not added to groups here, so the new membership shows up only
            // when this refresh updates the holders it is given.
            refreshSessionData(scope, session, api, offlineRepository, onSessionChange, isSyncing, me, message, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus)
        }
        is ApiResult.Error -> message.value = result.message
    }
}
