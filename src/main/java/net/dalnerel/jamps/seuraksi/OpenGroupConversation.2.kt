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
 * Opens the group's conversation; on success makes it active, then refreshes
 * the session data and the conversation's messages.
 */
internal suspend fun openGroupConversation(
    api: SeuraksiApi,
    token: String,
    group: Group,
    activeConversation: MutableState<Conversation?>,
    message: MutableState<String?>,
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    offlineRepository: OfflineRepository,
    onSessionChange: (AuthSession) -> Unit,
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
    // The "group" kind must go with group.id. On Error only the message is set, so the previous
    // active conversation stays and nothing is refreshed.
    when (val result = api.openConversation(token, "group", group.id)) {
        is ApiResult.Success<Conversation> -> {
            // The conversation is made active before any refresh, so it is already set while the
            // refreshes run.
            activeConversation.value = result.value
            // The message state is shared with the refresh calls and the error branch, so this
            // text may not be the last one shown.
            message.value = "Keskustelu avattu: ${result.value.title}"
            // This call refreshes all session lists and their cursors, not just this conversation.
            // The arguments are positional and many share a type, so a swapped pair would still
            // compile. The same message state is passed in, so any status it writes can replace
            // the text set above.
            scope.refreshSessionData(
                session,
                api,
                offlineRepository,
                onSessionChange,
                isSyncing,
                me,
                message,
                showOnlineStatus,
                privacySettings,
                notificationSnapshot,
                notificationPreferences,
                profilePhotos,
                home,
                discovery,
                activities,
                nextActivitiesCursor,
                activityInvites,
                completedActivities,
                groups,
                nextGroupsCursor,
                conversations,
                nextConversationsCursor,
                messageRequests,
                friendRequests,
                nextFriendRequestsCursor,
                friends,
                nextFriendsCursor,
                blocks,
                voicePermissions,
                datingSettings,
                myFeedback,
                nextFeedbackCursor,
                noShows,
                nextNoShowsCursor,
                myReports,
                nextMyReportsCursor,
                adminReports,
                nextAdminReportsCursor,
                lastSyncedAt,
                backendStatus
            )
            // Messages are fetched by the returned conversation's id, not group.id, because the
            // two ids are not interchangeable. This runs after the session refresh has been
            // started, and its results go into messages and nextMessagesCursor.
            scope.refreshMessages(session, backendStatus, offlineRepository, messages, message, api, nextMessagesCursor, result.value.id)
        }
        is ApiResult.Error -> message.value = result.message
    }
}
