/*
 * Uploads an image picked through a content URI as a chat message in one conversation, then
 * refreshes the app's state. The image is read whole into memory, checked against a size cap, and
 * sent through the API with an empty text body and the MIME type the caller supplies. On success
 * it reloads that conversation's messages and then runs a session-wide refresh. On error it shows
 * the API's message. All user feedback goes through the shared message state, which the refresh
 * helpers also receive.
 */
package net.dalnerel.jamps.seuraksi

import android.content.Context
import android.net.Uri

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
import net.dalnerel.jamps.seuraksi.network.Friend
import net.dalnerel.jamps.seuraksi.network.FriendRequest
import net.dalnerel.jamps.seuraksi.network.Group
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
 * Suspends because api.sendMessage is awaited. Most of the MutableState parameters are never read
 * here. They are passed through positionally to refreshSessionData, so adding or reordering one
 * means changing both signatures together. The conversation's id is used both for the upload and
 * for the message reload.
 */
internal suspend fun sendChatImage(
    context: Context,
    uri: Uri,
    api: SeuraksiApi,
    token: String,
    conversation: Conversation,
    supportedMessageImageMime: String,
    message: androidx.compose.runtime.MutableState<String>,
    scope: kotlinx.coroutines.CoroutineScope,
    session: androidx.compose.runtime.MutableState<AuthSession?>,
    backendStatus: androidx.compose.runtime.MutableState<BackendStatus?>,
    offlineRepository: OfflineRepository,
    messages: androidx.compose.runtime.MutableState<List<ChatMessage>>,
    nextMessagesCursor: androidx.compose.runtime.MutableState<String?>,
    onSessionChange: (AuthSession?) -> Unit,
    isSyncing: androidx.compose.runtime.MutableState<Boolean>,
    me: androidx.compose.runtime.MutableState<MeSnapshot?>,
    showOnlineStatus: androidx.compose.runtime.MutableState<Boolean>,
    privacySettings: androidx.compose.runtime.MutableState<PrivacySettings?>,
    notificationSnapshot: androidx.compose.runtime.MutableState<NotificationSnapshot?>,
    notificationPreferences: androidx.compose.runtime.MutableState<NotificationPreferences?>,
    profilePhotos: androidx.compose.runtime.MutableState<List<ProfilePhoto>>,
    home: androidx.compose.runtime.MutableState<net.dalnerel.jamps.seuraksi.network.HomeSnapshot?>,
    discovery: androidx.compose.runtime.MutableState<net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot?>,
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
) {
    // use closes the stream even if readBytes throws. The whole file is loaded before the size
    // check, so an oversized image is still read fully into memory first. A null result here means
    // openInputStream returned null.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    // Nothing is uploaded when the URI could not be opened. The function stops after setting the
    // read-failure message.
    if (bytes == null) {
        message.value = "Kuvan lukeminen epäonnistui."
        return
    }
    // Images larger than 2 MiB are rejected before upload.
    if (bytes.size > 2 * 1024 * 1024) {
        // The check is strictly greater-than. A file of exactly 2,097,152 bytes (2 × 1024 × 1024)
        // passes, while 2,097,153 bytes lands here and returns without any network call.
        message.value = "Kuvan enimmäiskoko on 2 Mt."
        return
    }
    // The empty body makes this an image-only message. The MIME type is taken from the parameter
    // as given and is not derived from the bytes or the URI, so the caller must pass a type the
    // backend accepts.
    when (val result = api.sendMessage(
        token = token,
        conversationId = conversation.id,
        body = "",
        imageMimeType = supportedMessageImageMime,
        imageBytes = bytes,
    )) {
        is ApiResult.Success -> {
            // The success text is written before the refreshes start, and both refreshes receive
            // the same message state.
            message.value = "Kuva lähetetty."
            // Reloads only this conversation, through the shared messages and nextMessagesCursor
            // states, so the sent image can appear in the open chat.
            refreshMessages(
                scope,
                session,
                backendStatus,
                offlineRepository,
                messages,
                message,
                api,
                nextMessagesCursor,
                conversation.id,
            )
            // Follows with a refresh that receives every screen state, so lists outside this chat,
            // such as conversations, are reloaded from the same session.
            refreshSessionData(scope, session, api, offlineRepository, onSessionChange, isSyncing, me, message, showOnlineStatus, privacySettings, notificationSnapshot, notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor, activityInvites, completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor, messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks, voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports, nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus)
        }
        is ApiResult.Error -> {
            // The API's error text is shown unchanged. No refresh runs and the upload is not
            // retried.
            message.value = result.message
        }
    }
}
