/*
 * Sends one voice permission request for a single user to the backend, and on success hands all of
 * the caller's session state to refreshSessionData. The result of api.requestVoicePermission picks
 * the path. On success, a status text is written to message first, and then every MutableState
 * holder, the coroutine scope, the offline repository and the session callback are passed along
 * unchanged. On error, only message is set, to the error text from the API, and no other state is
 * touched and no refresh runs. The function is suspend, so callers must invoke it from a
 * coroutine. The token and userId go only to the request; they are not used for the refresh.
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

// Lähettää voice-pyynnön ja onnistuessa päivittää istunnon tiedot.
internal suspend fun requestVoicePermissionAndRefresh(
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
    backendStatus: MutableState<BackendStatus?>
) {
    // The ApiResult decides the whole outcome, with exactly one branch per case. For example, an
    // Error carrying "Forbidden" ends with message.value == "Forbidden", and the lists and cursors
    // keep their previous contents. A Success leads to a reload of everything listed in the
    // signature.
    when (val result = api.requestVoicePermission(token, userId)) {
        is ApiResult.Success -> {
            // The confirmation is written before the refresh starts. refreshSessionData also
            // receives message, so anything it writes there can replace this text.
            message.value = "Voice-pyyntö lähetetty."
            // Every argument is passed by name to the parameter of the same name, with no values
            // changed or filtered. That includes voicePermissions alongside all the other lists
            // and pagination cursors. If session state is added or removed, it has to change here,
            // in this function's parameter list and in the call site of
            // requestVoicePermissionAndRefresh, or the refresh will not cover it. The request's
            // token and userId are not among these arguments.
            refreshSessionData(scope = scope, session = session, api = api, offlineRepository = offlineRepository, onSessionChange = onSessionChange, isSyncing = isSyncing, me = me, message = message, showOnlineStatus = showOnlineStatus, privacySettings = privacySettings, notificationSnapshot = notificationSnapshot, notificationPreferences = notificationPreferences, profilePhotos = profilePhotos, home = home, discovery = discovery, activities = activities, nextActivitiesCursor = nextActivitiesCursor, activityInvites = activityInvites, completedActivities = completedActivities, groups = groups, nextGroupsCursor = nextGroupsCursor, conversations = conversations, nextConversationsCursor = nextConversationsCursor, messageRequests = messageRequests, friendRequests = friendRequests, nextFriendRequestsCursor = nextFriendRequestsCursor, friends = friends, nextFriendsCursor = nextFriendsCursor, blocks = blocks, voicePermissions = voicePermissions, datingSettings = datingSettings, myFeedback = myFeedback, nextFeedbackCursor = nextFeedbackCursor, noShows = noShows, nextNoShowsCursor = nextNoShowsCursor, myReports = myReports, nextMyReportsCursor = nextMyReportsCursor, adminReports = adminReports, nextAdminReportsCursor = nextAdminReportsCursor, lastSyncedAt = lastSyncedAt, backendStatus = backendStatus)
        }
        is ApiResult.Error -> message.value = result.message
    }
}
