/*
 * Holds the app's shared UI state as separate MutableState holders, grouped by the flow that fills
 * them, plus a helper that launches work bound to a token. Handlers receive the holders one by one
 * rather than this class. withToken runs its block with this instance as receiver, so a block can
 * pass the holders by name. Every holder starts empty: null, an empty string or list, or false.
 * The one exception is showOnlineStatus, which starts true and reads as online until
 * refreshSessionData loads the presence setting.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityDetail
import net.dalnerel.jamps.seuraksi.network.ActivityInvite
import net.dalnerel.jamps.seuraksi.network.ActivityJoinRequest
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.BackendStatus
import net.dalnerel.jamps.seuraksi.network.BlockedUser
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.CompletedActivity
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DatingProfile
import net.dalnerel.jamps.seuraksi.network.DatingSettings
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Friend
import net.dalnerel.jamps.seuraksi.network.FriendRequest
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.GroupDetail
import net.dalnerel.jamps.seuraksi.network.HomeSnapshot
import net.dalnerel.jamps.seuraksi.network.MagicLinkRequestResult
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import net.dalnerel.jamps.seuraksi.network.MeetingFeedback
import net.dalnerel.jamps.seuraksi.network.MessageRequest
import net.dalnerel.jamps.seuraksi.network.NoShow
import net.dalnerel.jamps.seuraksi.network.NotificationPreferences
import net.dalnerel.jamps.seuraksi.network.NotificationSnapshot
import net.dalnerel.jamps.seuraksi.network.PrivacySettings
import net.dalnerel.jamps.seuraksi.network.ProfilePhoto
import net.dalnerel.jamps.seuraksi.network.PublicProfile
import net.dalnerel.jamps.seuraksi.network.Report
import net.dalnerel.jamps.seuraksi.network.TimeOption
import net.dalnerel.jamps.seuraksi.network.VoicePermission

/**
 * Every piece of state that SeuraksiApp holds and hands to the handlers as MutableState, under the
 * names the handlers give their parameters. SeuraksiApp remembers one instance; each tab reads and
 * passes the holders it needs. [scope] is SeuraksiApp's, so a handler outlives the tab that started it.
 */
internal class SeuraksiState(initialSession: AuthSession?, val scope: CoroutineScope) {
    /**
     * Seeded from the caller's session, so a restored session counts as signed in from the first
     * composition. withToken reads it at every call.
     */
    val session: MutableState<AuthSession?> = mutableStateOf(initialSession)
    /**
     * Handlers shown here write both confirmations and errors to this one line; the latest write
     * wins.
     */
    val message: MutableState<String> = mutableStateOf("")
    val isSyncing: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Null until something sets it. refreshSessionData ends with checkBackend's result, and error
     * paths write Offline with the error text.
     */
    val backendStatus: MutableState<BackendStatus?> = mutableStateOf(null)
    /**
     * Display text in HH:mm, not a timestamp. It stays null until a sync with markSuccess sets it.
     */
    val lastSyncedAt: MutableState<String?> = mutableStateOf(null)

    // Login
    val email: MutableState<String> = mutableStateOf("")
    val password: MutableState<String> = mutableStateOf("")
    val magicToken: MutableState<String> = mutableStateOf("")
    val requestResult: MutableState<MagicLinkRequestResult?> = mutableStateOf(null)

    // Filled by refreshSessionData
    val me: MutableState<MeSnapshot?> = mutableStateOf(null)
    val showOnlineStatus: MutableState<Boolean> = mutableStateOf(true)
    val privacySettings: MutableState<PrivacySettings?> = mutableStateOf(null)
    val notificationSnapshot: MutableState<NotificationSnapshot?> = mutableStateOf(null)
    val notificationPreferences: MutableState<NotificationPreferences?> = mutableStateOf(null)
    val profilePhotos: MutableState<List<ProfilePhoto>> = mutableStateOf(emptyList())
    val home: MutableState<HomeSnapshot?> = mutableStateOf(null)
    val discovery: MutableState<DiscoverySnapshot?> = mutableStateOf(null)
    /**
     * refreshSessionData writes only the cursors for activities, groups and conversations, never
     * these three lists themselves.
     */
    val activities: MutableState<List<Activity>> = mutableStateOf(emptyList())
    val nextActivitiesCursor: MutableState<String?> = mutableStateOf(null)
    val activityInvites: MutableState<List<ActivityInvite>> = mutableStateOf(emptyList())
    val completedActivities: MutableState<List<CompletedActivity>> = mutableStateOf(emptyList())
    val groups: MutableState<List<Group>> = mutableStateOf(emptyList())
    val nextGroupsCursor: MutableState<String?> = mutableStateOf(null)
    val conversations: MutableState<List<Conversation>> = mutableStateOf(emptyList())
    val nextConversationsCursor: MutableState<String?> = mutableStateOf(null)
    val messageRequests: MutableState<List<MessageRequest>> = mutableStateOf(emptyList())
    val friendRequests: MutableState<List<FriendRequest>> = mutableStateOf(emptyList())
    val nextFriendRequestsCursor: MutableState<String?> = mutableStateOf(null)
    val friends: MutableState<List<Friend>> = mutableStateOf(emptyList())
    val nextFriendsCursor: MutableState<String?> = mutableStateOf(null)
    val blocks: MutableState<List<BlockedUser>> = mutableStateOf(emptyList())
    val voicePermissions: MutableState<List<VoicePermission>> = mutableStateOf(emptyList())
    val datingSettings: MutableState<DatingSettings?> = mutableStateOf(null)
    val myFeedback: MutableState<List<MeetingFeedback>> = mutableStateOf(emptyList())
    val nextFeedbackCursor: MutableState<String?> = mutableStateOf(null)
    val noShows: MutableState<List<NoShow>> = mutableStateOf(emptyList())
    val nextNoShowsCursor: MutableState<String?> = mutableStateOf(null)
    val myReports: MutableState<List<Report>> = mutableStateOf(emptyList())
    val nextMyReportsCursor: MutableState<String?> = mutableStateOf(null)
    /**
     * Stays empty for non-admins, since refreshSessionData writes it only when the admin load
     * succeeds.
     */
    val adminReports: MutableState<List<Report>> = mutableStateOf(emptyList())
    val nextAdminReportsCursor: MutableState<String?> = mutableStateOf(null)

    // Detail views and the open conversation
    val activityDetail: MutableState<ActivityDetail?> = mutableStateOf(null)
    val activityJoinRequests: MutableState<List<ActivityJoinRequest>> = mutableStateOf(emptyList())
    /**
     * One list for all activities. It holds the options of whichever activity refreshTimeOptions
     * loaded last; on a failed load it keeps the earlier activity's options.
     */
    val timeOptions: MutableState<List<TimeOption>> = mutableStateOf(emptyList())
    val groupDetail: MutableState<GroupDetail?> = mutableStateOf(null)
    val groupDetailAskedFor: MutableState<String?> = mutableStateOf(null)
    val activeConversation: MutableState<Conversation?> = mutableStateOf(null)
    /**
     * One list for the open conversation. refreshMessages replaces it with either the server's
     * first page or the cached copy.
     */
    val messages: MutableState<List<ChatMessage>> = mutableStateOf(emptyList())
    val nextMessagesCursor: MutableState<String?> = mutableStateOf(null)
    val datingProfiles: MutableState<List<DatingProfile>> = mutableStateOf(emptyList())
    val nextDatingCursor: MutableState<String?> = mutableStateOf(null)
    /**
     * Non-null composes PublicProfileDialog with this profile, and setting it to null closes the
     * dialog.
     */
    val publicProfile: MutableState<PublicProfile?> = mutableStateOf(null)
    val voiceCallState: MutableState<String> = mutableStateOf("")

    /** Runs [block] in [scope] with the signed-in user's token; does nothing while signed out. */
    fun withToken(scope: CoroutineScope, block: suspend SeuraksiState.(token: String) -> Unit) {
        // The token is captured when withToken is called, not when the block runs. A block
        // launched before a token renewal keeps the old token.
        val token = session.value?.token ?: return
        // The launched Job is not returned, so callers can neither await nor cancel it. Its
        // lifetime is that of the scope passed in.
        scope.launch { block(token) }
    }
}
