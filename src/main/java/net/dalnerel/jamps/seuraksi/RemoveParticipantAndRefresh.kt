/*
 * Removes one user from an activity and, when the backend accepts the removal, hands off to the
 * shared session refresh. Control goes from the removal request to one of two branches. An error
 * only puts the server's text into message. Success sets a confirmation, clears the open detail
 * and calls refreshSessionData with every state holder the caller passed in. The long parameter
 * list exists so this function can forward that whole set: apart from message and activityDetail,
 * it neither reads nor writes any of those holders itself. The caller must supply the same holder
 * instances its screens observe, because they are passed through unchanged to refreshSessionData.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityDetail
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

// Removes a participant from the activity; on success closes the detail view and reloads the session data.
internal suspend fun removeParticipantAndRefresh(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    userId: String,
    message: MutableState<String>,
    activityDetail: MutableState<ActivityDetail?>,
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
    // The request identifies the activity only by activity.id, and no other field of the Activity
    // object is used here. Both branches report through the same message holder, so after the call
    // it holds either the confirmation or the server's error text.
    when (val result = api.removeActivityParticipant(token, activity.id, userId)) {
        is ApiResult.Success -> {
            // This is set before the refresh starts. Because message is also passed to
            // refreshSessionData, anything that call stores there is written after this text.
            message.value = "Osallistuja poistettu."
            // Cleared before the refresh, so the detail that still lists the removed user is
            // dropped rather than kept while the rest of the data reloads.
            activityDetail.value = null
            // Arguments are positional and must follow refreshSessionData's parameter order
            // exactly. Many neighbouring arguments share a type, such as the paired
            // MutableState<String?> cursors or the two MutableState<List<Report>> lists, so
            // swapping two of them would still compile without any error.
            refreshSessionData(
                scope,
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
                backendStatus,
            )
        }

        is ApiResult.Error -> message.value = result.message
    }
}
