/*
 * Sends one join request for an activity and, only when the backend accepts it, sets a
 * confirmation text and hands every caller-owned state holder on to refreshSessionData. The
 * function keeps no state of its own. The caller's MutableState objects are passed through by
 * reference, so anything the refresh writes lands directly in the caller's Compose state, and
 * nothing is returned. The join result picks the branch: a failed join changes only the message
 * state and skips the refresh entirely. Being a suspend function, it must run inside a coroutine,
 * and it suspends while the join call completes.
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

// Joins the given activity; on success reports it and reloads all session data, otherwise shows the error.
internal suspend fun joinActivityAndRefresh(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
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
    // Only the token and the activity's id go to the backend; the rest of the Activity is used
    // solely for the title in the success text. The result is bound to a name so the Error branch
    // can read its message field. In that branch the backend's text is shown as is, and all other
    // state, including the activity lists, stays exactly as it was before the call.
    when (val result = api.joinActivity(token, activity.id)) {
        is ApiResult.Success -> {
            // Builds the text from the activity title, so an activity titled "Iltakävely" gives
            // "Liitytty: Iltakävely". This line runs before the refresh, and refreshSessionData is
            // handed the same message state. Any text the refresh writes there therefore replaces
            // this confirmation, which survives only if the refresh leaves the message untouched.
            message.value = "Liitytty: ${activity.title}"
            // Every argument is passed by name, so the order of parameters in the two signatures
            // does not have to match. A new piece of session state, though, must be added to this
            // function's parameters as well as to this call, or it cannot reach the refresh. The
            // caller's scope and its session-change callback are forwarded unchanged. Apart from
            // the message write above, this call is the only way this function affects any of the
            // caller's state.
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
