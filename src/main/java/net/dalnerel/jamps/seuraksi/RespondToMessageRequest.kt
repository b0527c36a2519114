/*
 * Sends the user's accept or decline decision for one message request to the backend and reports
 * the outcome through the shared message state. Only the request's id and the token go to the API.
 * On success it writes a confirmation and then hands every state holder it received to
 * refreshSessionData, so the screen's lists and cursors are reloaded rather than patched here. On
 * error, only message changes and every other state holder keeps its current value.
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

// Accepts or declines a message request, then refreshes all session data on success.
internal suspend fun respondToMessageRequest(
    api: SeuraksiApi,
    token: String,
    request: MessageRequest,
    accept: Boolean,
    message: MutableState<String>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    offlineRepository: OfflineRepository,
    onSessionChange: (AuthSession?) -> Unit,
    isSyncing: MutableState<Boolean>,
    me: MutableState<MeSnapshot?>,
    showOnlineStatus: MutableState<Boolean>,
    privacySettings: MutableState<PrivacySettings?>,
    notificationSnapshot: MutableState<NotificationSnapshot?>,
    notificationPreferences: MutableState<NotificationPreferences?>,
    profilePhotos: MutableState<List<ProfilePhoto>>,
    home: MutableState<HomeSnapshot?>,
    discovery: MutableState<DiscoverySnapshot?>,
    activities: MutableState<List<Activity>>,
    nextActivitiesCursor: MutableState<String?>,
    activityInvites: MutableState<List<ActivityInvite>>,
    completedActivities: MutableState<List<CompletedActivity>>,
    groups: MutableState<List<Group>>,
    nextGroupsCursor: MutableState<String?>,
    conversations: MutableState<List<Conversation>>,
    nextConversationsCursor: MutableState<String?>,
    messageRequests: MutableState<List<MessageRequest>>,
    friendRequests: MutableState<List<FriendRequest>>,
    nextFriendRequestsCursor: MutableState<String?>,
    friends: MutableState<List<Friend>>,
    nextFriendsCursor: MutableState<String?>,
    blocks: MutableState<List<BlockedUser>>,
    voicePermissions: MutableState<List<VoicePermission>>,
    datingSettings: MutableState<DatingSettings?>,
    myFeedback: MutableState<List<MeetingFeedback>>,
    nextFeedbackCursor: MutableState<String?>,
    noShows: MutableState<List<NoShow>>,
    nextNoShowsCursor: MutableState<String?>,
    myReports: MutableState<List<Report>>,
    nextMyReportsCursor: MutableState<String?>,
    adminReports: MutableState<List<Report>>,
    nextAdminReportsCursor: MutableState<String?>,
    lastSyncedAt: MutableState<String?>,
    backendStatus: MutableState<BackendStatus?>
) {
    // The decision is keyed only by request.id. The messageRequests list is not edited here, so
    // the handled request stays visible until the refresh after a success replaces the list. After
    // an error it stays visible.
    when (val result = api.decideMessageRequest(token, request.id, accept)) {
        is ApiResult.Success -> {
            // The confirmation text depends only on the accept flag: true gives the accepted text
            // and false the declined text. It is written before the refresh starts, and
            // refreshSessionData receives the same message holder.
            message.value = if (accept) "Viestipyyntö hyväksytty." else "Viestipyyntö hylätty."
            // Every argument is passed by position, and many have the same type, such as the
            // several MutableState<String?> cursors and the two Report lists. Swapping two of them
            // would still compile but would fill the wrong screen data, so keep this order matched
            // to refreshSessionData's parameter list.
            refreshSessionData(scope, session, api, offlineRepository, onSessionChange, isSyncing, me, message, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus)
        }
        is ApiResult.Error -> {
            // The backend's error text is shown unchanged, and no refresh runs. Session data,
            // lists and cursors keep their values from before the call.
            message.value = result.message
        }
    }
}
