/*
 * Creates a group on the backend from a draft and, when creation succeeds, reloads the
 * session-backed UI state so the new group appears alongside everything else. The draft and token
 * go through api.createGroup, and the function then branches on the ApiResult. On success, it
 * writes a confirmation naming the created group into the shared message state and hands every
 * state holder to refreshSessionData. On error, it writes only the returned error message. The
 * function changes no state other than message directly; every list, cursor and snapshot is left
 * to refreshSessionData.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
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
import net.dalnerel.jamps.seuraksi.network.GroupDraft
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
 * The caller owns every MutableState passed in, and this function only forwards them, so each
 * argument must be the same holder the UI observes or refreshed data lands where nothing reads it.
 * The token is used only for the create call, while refreshSessionData receives the session holder
 * instead. Because the function suspends, it returns only after createGroup has completed and, on
 * success, after the refreshSessionData call returns.
 */
internal suspend fun createGroupAndRefresh(
    api: SeuraksiApi,
    token: String,
    draft: GroupDraft,
    message: MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    session: androidx.compose.runtime.MutableState<AuthSession?>,
    offlineRepository: OfflineRepository,
    onSessionChange: (AuthSession?) -> Unit,
    isSyncing: androidx.compose.runtime.MutableState<Boolean>,
    me: androidx.compose.runtime.MutableState<MeSnapshot?>,
    showOnlineStatus: androidx.compose.runtime.MutableState<Boolean>,
    privacySettings: androidx.compose.runtime.MutableState<PrivacySettings?>,
    notificationSnapshot: androidx.compose.runtime.MutableState<NotificationSnapshot?>,
    notificationPreferences: androidx.compose.runtime.MutableState<NotificationPreferences?>,
    profilePhotos: androidx.compose.runtime.MutableState<List<ProfilePhoto>>,
    home: androidx.compose.runtime.MutableState<HomeSnapshot?>,
    discovery: androidx.compose.runtime.MutableState<DiscoverySnapshot?>,
    activities: androidx.compose.runtime.MutableState<List<Activity>>,
    nextActivitiesCursor: androidx.compose.runtime.MutableState<String?>,
    activityInvites: androidx.compose.runtime.MutableState<List<ActivityInvite>>,
    completedActivities: androidx.compose.runtime.MutableState<List<CompletedActivity>>,
    groups: androidx.compose.runtime.MutableState<List<Group>>,
    nextGroupsCursor: androidx.compose.runtime.MutableState<String?>,
    conversations: androidx.compose.runtime.MutableState<List<Conversation>>,
    nextConversationsCursor: androidx.compose.runtime.MutableState<String?>,
    messageRequests: androidx.compose.runtime.MutableState<List<MessageRequest>>,
    friendRequests: androidx.compose.runtime.MutableState<List<FriendRequest>>,
    nextFriendRequestsCursor: androidx.compose.runtime.MutableState<String?>,
    friends: androidx.compose.runtime.MutableState<List<Friend>>,
    nextFriendsCursor: androidx.compose.runtime.MutableState<String?>,
    blocks: androidx.compose.runtime.MutableState<List<BlockedUser>>,
    voicePermissions: androidx.compose.runtime.MutableState<List<VoicePermission>>,
    datingSettings: androidx.compose.runtime.MutableState<DatingSettings?>,
    myFeedback: androidx.compose.runtime.MutableState<List<MeetingFeedback>>,
    nextFeedbackCursor: androidx.compose.runtime.MutableState<String?>,
    noShows: androidx.compose.runtime.MutableState<List<NoShow>>,
    nextNoShowsCursor: androidx.compose.runtime.MutableState<String?>,
    myReports: androidx.compose.runtime.MutableState<List<Report>>,
    nextMyReportsCursor: androidx.compose.runtime.MutableState<String?>,
    adminReports: androidx.compose.runtime.MutableState<List<Report>>,
    nextAdminReportsCursor: androidx.compose.runtime.MutableState<String?>,
    lastSyncedAt: androidx.compose.runtime.MutableState<String?>,
    backendStatus: androidx.compose.runtime.MutableState<BackendStatus?>
) {
    // The refresh happens only in the Success branch, so a failed create leaves groups, their
    // cursors and every other list and snapshot exactly as they were. Only message changes in that
    // case.
    when (val result = api.createGroup(token, draft)) {
        is ApiResult.Success -> {
            // The group name comes from the response value, not from draft, so the confirmation
            // shows what createGroup returned. This write happens before the refresh, and the same
            // message holder is passed into refreshSessionData, so any message that call sets can
            // replace this confirmation.
            message.value = "Ryhmä luotu: ${result.value.name}"
            // Named arguments prevent silent mix-ups here because many parameters share a type.
            // Nine cursor holders and lastSyncedAt are all MutableState<String?>, and myReports
            // and adminReports are both MutableState<List<Report>>. Swapping any two of these
            // would still compile but would write data into the wrong state.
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
        }
        is ApiResult.Error -> message.value = result.message
    }
}
