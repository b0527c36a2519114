/*
 * Sends one admin-role change for a member of a group to the backend and then updates local screen
 * state according to the outcome. On success it writes a confirmation into message, empties
 * groupDetail and hands every session-wide state holder to refreshSessionData. On failure it only
 * copies the backend's error text into message, leaving groupDetail and all other state untouched.
 * Most parameters are never read here; they exist only to be forwarded by name to
 * refreshSessionData, so adding or renaming a state holder there means changing this signature and
 * the call below together.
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
import net.dalnerel.jamps.seuraksi.network.GroupDetail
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

// Grants or revokes a member's group admin role; on success clears the cached group detail and resyncs session data.
internal suspend fun setGroupAdminAndRefresh(
    api: SeuraksiApi,
    token: String,
    group: Group,
    userId: String,
    enabled: Boolean,
    message: MutableState<String>,
    groupDetail: MutableState<GroupDetail?>,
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
    // The token, the group's id, the target userId and the enabled flag go to the API in a single
    // call, and the result is bound to a name so the Error branch can read its message. Only the
    // Success and Error cases are handled, and the Success payload itself is never used. In the
    // Error case nothing is cleared or refreshed, so the group detail on screen keeps showing the
    // role as it was before the attempt.
    when (val result = api.setGroupAdmin(token, group.id, userId, enabled)) {
        is ApiResult.Success -> {
                        // The text depends only on enabled: true selects the first string, false
                        // the second. It does not check whether the member's role actually
                        // changed. The message is written before refreshSessionData runs, and that
                        // same message holder is passed into the refresh, so anything the refresh
                        // writes there comes after this confirmation.
                        message.value = if (enabled) {
                            "Jäsen nostettu adminiksi."
                        } else {
                            "Admin-rooli poistettu."
                        }
                        // Clearing the cached detail keeps the old admin list from staying visible
                        // after the change. refreshSessionData is not given groupDetail, so this
                        // assignment is the only update it gets here, and it stays null until some
                        // other code loads it again.
                        groupDetail.value = null
                        // The refresh gets the session holder and the scope rather than the token
                        // used above, and every other argument is passed through unchanged under
                        // its own parameter name. It is a plain call inside this suspend function.
                        // Nothing of the Success result is handed to it, so updated data for the
                        // rest of the app can only come from what the refresh does with the
                        // session.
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
