/*
 * Blocks another user through the API and, once the server accepts the block, reloads the
 * session's state so the screens show the change. The function receives the API, a token and the
 * target user id, plus every MutableState holder the UI reads from. It writes only the message
 * itself and passes every other holder unchanged to refreshSessionData. Control runs one way: the
 * block call first, then either the confirmation and a full refresh, or an error text. Because the
 * holders are Compose MutableState values, assigning to them is what observing composables react
 * to.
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
 * Must run inside a coroutine because it suspends on the API call. The scope parameter is not used
 * here; it only reaches refreshSessionData. Each holder is a shared reference, so the caller must
 * pass the same instances its UI reads, or the refresh will update state that nothing displays.
 */
internal suspend fun blockUserAndRefresh(
    api: SeuraksiApi,
    token: String,
    userId: String,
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
) {
    // The result is matched by type, and only the Success and Error branches are handled; neither
    // branch retries. For example, if blockUser returns an Error whose message is the server's
    // text, message takes that text and no list, cursor or snapshot is touched, so the blocks list
    // keeps its previous entries.
    when (val result = api.blockUser(token, userId)) {
        is ApiResult.Success -> {
            // The confirmation is assigned before the refresh is called, so it is already set
            // whatever the refresh does afterwards. refreshSessionData also receives this message
            // holder and may write to it later.
            message.value = "K\u00e4ytt\u00e4j\u00e4 estetty."
            // The refresh is given the session holder rather than the token used for the block. It
            // also receives every list and paging-cursor holder, so the blocks list and the other
            // lists are reloaded from the server rather than the blocked entry being added
            // locally.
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
