/*
 * Posts one chat message through the API and, when the server accepts it, reloads the open
 * conversation and then the rest of the per-session state the UI holds. The long parameter list is
 * a set of Compose MutableState holders owned by the caller. This function writes only the status
 * text itself and hands the other holders to refreshMessages and refreshSessionData. The token is
 * used only for the send; the two refresh helpers receive the session state instead. A failed send
 * leaves every list, cursor and snapshot untouched and only replaces the status text with the
 * error message.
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
import net.dalnerel.jamps.seuraksi.network.ChatMessage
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

// Sends a chat message; on success reloads the conversation and all session data.
internal suspend fun sendMessageAndRefresh(
    api: SeuraksiApi,
    token: String,
    conversation: Conversation,
    text: String,
    message: MutableState<String>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    backendStatus: MutableState<BackendStatus?>,
    offlineRepository: OfflineRepository,
    messages: MutableState<List<ChatMessage>>,
    nextMessagesCursor: MutableState<String?>,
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
) {
    // The send result decides the whole path: Success runs both refreshes in turn, and Error only
    // reports. The same conversation id is later passed to refreshMessages, so the reloaded
    // message list and its cursor belong to the conversation just written to. Because this is a
    // suspend function, the caller's coroutine waits here for the send to finish before any state
    // changes.
    when (val result = api.sendMessage(token, conversation.id, text)) {
        is ApiResult.Success -> {
            // The confirmation is written before the refreshes, and both helpers receive this same
            // message holder. If either helper writes to it, that text replaces the confirmation,
            // so what the user finally sees depends on which write comes last.
            message.value = "Viesti lähetetty."
            // Reloads the conversation's messages first so the list can include the message just
            // sent. nextMessagesCursor is handed over along with the list it pages, so the helper
            // can keep the two in step.
            refreshMessages(
                scope = scope,
                session = session,
                backendStatus = backendStatus,
                offlineRepository = offlineRepository,
                messages = messages,
                message = message,
                api = api,
                nextMessagesCursor = nextMessagesCursor,
                conversationId = conversation.id,
            )
            // Called only after refreshMessages returns. It receives every other holder the screen
            // keeps, from profile and privacy settings to admin reports and their cursors, plus
            // isSyncing, lastSyncedAt, backendStatus and onSessionChange. Any change the helper
            // makes reaches the caller through these shared MutableState objects rather than
            // through a return value.
            refreshSessionData(
                scope = scope,
                session = session,
                api = api,
                offlineRepository = offlineRepository,
                onSessionChange = onSessionChange,
                isSyncing = isSyncing,
                me = me,
                message = message,
                showOnlineStatus = showOnlineStatus,
                privacySettings = privacySettings,
                notificationSnapshot = notificationSnapshot,
                notificationPreferences = notificationPreferences,
                profilePhotos = profilePhotos,
                home = home,
                discovery = discovery,
                activities = activities,
                nextActivitiesCursor = nextActivitiesCursor,
                activityInvites = activityInvites,
                completedActivities = completedActivities,
                groups = groups,
                nextGroupsCursor = nextGroupsCursor,
                conversations = conversations,
                nextConversationsCursor = nextConversationsCursor,
                messageRequests = messageRequests,
                friendRequests = friendRequests,
                nextFriendRequestsCursor = nextFriendRequestsCursor,
                friends = friends,
                nextFriendsCursor = nextFriendsCursor,
                blocks = blocks,
                voicePermissions = voicePermissions,
                datingSettings = datingSettings,
                myFeedback = myFeedback,
                nextFeedbackCursor = nextFeedbackCursor,
                noShows = noShows,
                nextNoShowsCursor = nextNoShowsCursor,
                myReports = myReports,
                nextMyReportsCursor = nextMyReportsCursor,
                adminReports = adminReports,
                nextAdminReportsCursor = nextAdminReportsCursor,
                lastSyncedAt = lastSyncedAt,
                backendStatus = backendStatus,
            )
        }
        is ApiResult.Error -> message.value = result.message
    }
}
