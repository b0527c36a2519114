/*
 * Asks the backend to open the conversation that belongs to one activity and, on success, writes
 * the result into Compose state that the caller owns. The function sets activeConversation and
 * message itself. It passes every other holder straight through to refreshSessionData and
 * refreshMessages and does not read them afterward. The steps run in a fixed order: store the
 * conversation, post a status text, reload session data, reload messages for the new conversation
 * id, then navigate. A failed open touches only message and leaves all other state and the current
 * destination as they were.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.navigation.AppDestination
import net.dalnerel.jamps.seuraksi.navigation.AppNavigationViewModel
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

// Opens the activity's conversation, reloads the session data and the conversation's messages, then shows Chat.
internal suspend fun openActivityConversation(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    activeConversation: MutableState<Conversation?>,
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
    backendStatus: MutableState<BackendStatus?>,
    messages: MutableState<List<ChatMessage>>,
    nextMessagesCursor: MutableState<String?>,
    navigationViewModel: AppNavigationViewModel,
) {
    // The conversation is looked up by the kind string "activity" together with activity.id, and
    // the call is authorised by token. The when handles the Success and Error outcomes of
    // ApiResult; on Success, result.value is the opened Conversation.
    when (val result = api.openConversation(token, "activity", activity.id)) {
        is ApiResult.Success -> {
            // The opened conversation is stored before any refresh or navigation runs. Both the
            // title and the id used below come from this same value.
            activeConversation.value = result.value
            // The message holder serves as a shared status line. This text is the fixed prefix
            // followed by the conversation title, so a title of "Kävely" makes the text end in ":
            // Kävely". refreshSessionData and refreshMessages both receive the same holder, so
            // they can replace this text.
            message.value = "Keskustelu avattu: ${result.value.title}"
            // Every session-level holder is handed over with the same name it has here. The scope,
            // session and offlineRepository arguments are passed through unchanged. How and when
            // the reload completes is decided inside refreshSessionData, and this function does
            // not wait on any of its fields before moving on.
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
            // Messages are reloaded for result.value.id, which is the id of the conversation that
            // was just opened, not activity.id. The messages and nextMessagesCursor holders are
            // given only to this call, so the list and its paging cursor are reset or filled here
            // rather than by the session refresh.
            refreshMessages(
                scope = scope,
                session = session,
                backendStatus = backendStatus,
                offlineRepository = offlineRepository,
                messages = messages,
                message = message,
                api = api,
                nextMessagesCursor = nextMessagesCursor,
                conversationId = result.value.id,
            )
            // Navigation to Chat comes last, after both refresh calls have been made, so the
            // destination is shown once activeConversation already holds the opened conversation.
            navigationViewModel.navigate(AppDestination.Chat)
        }
        is ApiResult.Error -> {
            // On failure, only the error text is shown. activeConversation, messages and the rest
            // of the state keep their previous values, and navigate is not called, so the current
            // destination stays as it was.
            message.value = result.message
        }
    }
}
