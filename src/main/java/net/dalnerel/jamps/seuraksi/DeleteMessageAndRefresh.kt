/*
 * Deletes one chat message through the backend. Once the server reports success, it refreshes the
 * open conversation and then the wider session data. The function keeps no state of its own. Every
 * list, cursor and status it touches is a Compose MutableState owned by the caller and passed
 * straight through to refreshMessages and refreshSessionData. A successful delete sets a status
 * text and runs both refreshes in that order. A failed delete only copies the server's error text
 * into the message state and leaves every list as it was.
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

/**
 * Only the id fields of conversation and chatMessage are read. forEveryone goes to the API call
 * unchanged, and nothing here branches on it. Most parameters are never read in this function and
 * exist only to be forwarded to refreshSessionData. Adding a new piece of session state to that
 * call therefore means adding a parameter here and passing it from every caller as well.
 */
internal suspend fun deleteMessageAndRefresh(
    api: SeuraksiApi,
    token: String,
    conversation: Conversation,
    chatMessage: ChatMessage,
    forEveryone: Boolean,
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
    // The result is bound to a val so the Error branch can read its message text. Nothing local
    // changes before the server answers, so the caller's messages list still holds the deleted
    // message until the Success branch refreshes it.
    when (val result = api.deleteMessage(token, conversation.id, chatMessage.id, forEveryone)) {
        is ApiResult.Success -> {
            // This text is set before the refreshes, and both refresh calls receive the same
            // message state. Any text either of them writes can therefore replace this
            // confirmation.
            message.value = "Viesti poistettu."
            // Only the conversation the deleted message belonged to is reloaded, chosen by
            // conversation.id. Its paging cursor nextMessagesCursor goes along so the call can
            // reset or advance it.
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
            // This runs after refreshMessages and receives every other list, cursor and snapshot
            // the caller holds, along with isSyncing, lastSyncedAt and onSessionChange. Those
            // states can all change as a side effect of deleting one message. markSuccess is
            // always false at this call site.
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
                markSuccess = false,
            )
        }
        is ApiResult.Error -> message.value = result.message
    }
}
