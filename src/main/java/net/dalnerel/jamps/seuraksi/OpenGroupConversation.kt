/*
 * Opens a group's chat and pushes the outcome into state the caller owns, so the caller's screen
 * can react to it. One suspending API call uses the caller's token. On success, control goes
 * through four steps: it stores the returned conversation, switches to Chat, sets a status text,
 * and then hands almost every app-wide state holder to refreshSessionData and the chat state to
 * refreshMessages. This function writes only activeConversation and message itself and passes
 * every other MutableState on unchanged. Being suspend, it must run inside a coroutine, and it
 * returns once openConversation has produced a result and both refresh calls have returned.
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

/**
 * Opens the chat for a group through the API and, on success, makes it the active conversation and
 * shows Chat, then refreshes the session data and the conversation's messages. The long parameter
 * list exists only to be forwarded to refreshSessionData.
 */
internal suspend fun openGroupConversation(
    api: SeuraksiApi,
    token: String,
    group: Group,
    navigationViewModel: AppNavigationViewModel,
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
    nextMessagesCursor: MutableState<String?>
) {
    // The open call is awaited first, and nothing else in this function changes on failure: the
    // Error branch only writes its text to message, so the current conversation and screen stay as
    // they were. The "group" kind must go with group.id.
    when (val result = api.openConversation(token, "group", group.id)) {
        is ApiResult.Success -> {
            // The API's own Conversation object is stored, not one built from the group. Its id is
            // the one passed to refreshMessages at the end. It is written before navigate, so any
            // reader of activeConversation that runs after the switch to Chat sees this
            // conversation and not the one that was open before.
            activeConversation.value = result.value
            // The screen switches at once, before either refresh. This function never clears
            // messages or nextMessagesCursor, so until refreshMessages writes to them, those
            // states still hold whatever they held before the call, possibly another
            // conversation's messages.
            navigationViewModel.navigate(AppDestination.Chat)
            // The Finnish text tells the user the group chat was opened. The same message state is
            // passed to both refresh calls below, so this text lasts only until either of them
            // writes to it, if it does.
            message.value = "Ryhmän keskustelu avattu."
            // The caller's token is not forwarded: refreshSessionData gets the session state and
            // scope instead. Named arguments matter here. Many parameters share a type, for
            // example the MutableState<String?> cursors for activities, groups, conversations,
            // friends and reports. Passing them by name keeps a reordered signature from silently
            // sending one list's cursor into another's state. The call below passes its arguments
            // by position, so there the order must match refreshMessages' parameter order exactly.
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
                backendStatus = backendStatus
            )
            // Messages are fetched by the returned conversation's id, not group.id, because the
            // two ids are not interchangeable. This runs after the session refresh, and its
            // results go into messages and nextMessagesCursor.
            refreshMessages(scope, session, backendStatus, offlineRepository, messages, message, api, nextMessagesCursor, result.value.id)
        }
        is ApiResult.Error -> message.value = result.message
    }
}
