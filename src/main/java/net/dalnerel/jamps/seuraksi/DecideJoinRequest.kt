/*
 * Sends an accept or reject decision for one activity join request to the backend and reacts to
 * the result. On success it sets a confirmation message, drops the cached join requests and
 * activity detail, and then calls refreshSessionData. Most parameters are Compose MutableState
 * holders that this function does not touch itself and only passes on to refreshSessionData. Only
 * message, activityJoinRequests and activityDetail are written here. On failure only message
 * changes, so the cached list and detail stay as they were.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityDetail
import net.dalnerel.jamps.seuraksi.network.ActivityInvite
import net.dalnerel.jamps.seuraksi.network.ActivityJoinRequest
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
 * This must be called from a coroutine because the API call suspends. The caller supplies the
 * token, and the activity and request objects supply only their ids to the request. The message
 * holder serves two roles: it is written here with the outcome, and it is also handed to
 * refreshSessionData, which receives the same holder.
 */
internal suspend fun decideJoinRequest(
    api: SeuraksiApi,
    token: String,
    activity: Activity,
    request: ActivityJoinRequest,
    accept: Boolean,
    message: MutableState<String>,
    activityJoinRequests: MutableState<List<ActivityJoinRequest>>,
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
    // One endpoint covers both outcomes, and the accept flag selects between them: true approves
    // the request and false rejects it. The result is matched by type, so the Success branch runs
    // all of its follow-up steps, while the Error branch only reports the failure.
    when (val result = api.decideActivityJoinRequest(token, activity.id, request.id, accept)) {
        is ApiResult.Success -> {
            // The text shown depends only on the accept flag, not on anything the response
            // returns.
            message.value = if (accept) "Liittymispyyntö hyväksytty." else "Liittymispyyntö hylätty."
            // The whole list is emptied rather than removing just the decided request. As a
            // result, no request remains on screen as still pending after it has been decided. The
            // list stays empty until something loads it again.
            activityJoinRequests.value = emptyList()
            // The detail loaded before the decision may no longer match the server, for example
            // after an accept. Setting it to null discards that detail instead of leaving it
            // shown.
            activityDetail.value = null
            // Arguments are passed by position, so their order must match refreshSessionData's
            // parameter list exactly. For example, message sits between me and showOnlineStatus
            // here, and the session, api and repository arguments come before the state holders.
            // Adding or reordering a state holder means changing both this call and that
            // signature.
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
