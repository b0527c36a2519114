/*
 * Resyncs the signed-in user's data in four phases: a run of API loads, one batch of state writes,
 * the offline cache writes with the sync mark, and finally a backend health check. The loads run
 * one after another, each with the freshest token in session. The local valueOrFail turns the
 * first error into a RefreshFailed that jumps straight to the catch. isSyncing brackets the run
 * through finally. The admin report load is the only load allowed to fail without ending the
 * refresh.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import java.time.LocalTime
import java.time.format.DateTimeFormatter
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

// Reloads every list of the signed-in user from its first page, saves the cacheable parts to the
// offline repository and marks the sync. A failed load leaves every list as it was.
internal suspend fun refreshSessionData(
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    api: SeuraksiApi,
    offlineRepository: OfflineRepository,
    onSessionChange: (AuthSession?) -> Unit,
    isSyncing: MutableState<Boolean>,
    me: MutableState<MeSnapshot?>,
    message: MutableState<String>,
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
    markSuccess: Boolean = true,
) {
    // The session of this moment; signed out there is nothing to reload.
    val active = session.value ?: return
    // Each load sends the session's current token: a load that renewed it hands it to the next.
    fun token() = session.value?.token ?: active.token
    // A failed load ends the refresh before any state is written, so the lists stay as they were.
    class RefreshFailed(text: String) : Exception(text)
    // Only RefreshFailed is caught below. As an extension function, each load reads as the call
    // followed by its unwrap.
    fun <T> ApiResult<T>.valueOrFail(): T = when (this) {
        is ApiResult.Success -> value
        is ApiResult.Error -> throw RefreshFailed(this.message)
    }
    // Set before the first request. The finally clears it on success, on RefreshFailed, and on any
    // other exception or cancellation.
    isSyncing.value = true
    // Exceptions other than RefreshFailed, cancellation included, are not caught. They skip the
    // sync-error mark and the backend check, but still clear isSyncing.
    try {
        // Syncing reports me as online; only the loads decide whether the refresh succeeds.
        api.touchPresence(token())
        // The order of the loads is the order of failure. If the privacy load fails, loadMe and
        // loadPresenceSettings have already run, but their results are thrown away with the rest.
        val loadedMe = api.loadMe(token()).valueOrFail()
        val loadedOnlineStatus = api.loadPresenceSettings(token()).valueOrFail()
        val loadedPrivacy = api.loadPrivacySettings(token()).valueOrFail()
        val loadedNotifications = api.loadNotifications(token()).valueOrFail()
        val loadedPreferences = api.loadNotificationPreferences(token()).valueOrFail()
        val loadedPhotos = api.loadMyPhotos(token()).valueOrFail()
        val loadedHome = api.loadHome(token()).valueOrFail()
        val loadedDiscovery = api.loadDiscovery(token()).valueOrFail()
        val activityPage = api.loadActivities(token()).valueOrFail()
        val loadedInvites = api.loadActivityInvites(token()).valueOrFail()
        val loadedCompleted = api.loadCompletedActivities(token()).valueOrFail()
        val groupPage = api.loadGroups(token()).valueOrFail()
        val conversationPage = api.loadConversations(token()).valueOrFail()
        val loadedMessageRequests = api.loadMessageRequests(token()).valueOrFail()
        val friendRequestPage = api.loadFriendRequests(token()).valueOrFail()
        // The null passed to loadFriends and later to loadMyFeedback is their cursor argument; the
        // other page loads here take none.
        val friendPage = api.loadFriends(token(), null).valueOrFail()
        val loadedBlocks = api.loadBlocks(token()).valueOrFail()
        val loadedVoicePermissions = api.loadVoicePermissions(token()).valueOrFail()
        val loadedDating = api.loadMyDatingProfile(token()).valueOrFail()
        val feedbackPage = api.loadMyFeedback(token(), null).valueOrFail()
        val noShowPage = api.loadNoShows(token()).valueOrFail()
        val myReportPage = api.loadMyReports(token()).valueOrFail()
        // Only admins may read the report queue; for anyone else that load fails and the queue stays.
        val adminReportPage = (api.loadAdminReports(token()) as? ApiResult.Success)?.value

        // Activities, groups and conversations reach the screen from the offline repository's
        // collectors (SyncCoordinator) once saved below, so a list shows one order online and offline.
        me.value = loadedMe
        showOnlineStatus.value = loadedOnlineStatus
        privacySettings.value = loadedPrivacy
        notificationSnapshot.value = loadedNotifications
        notificationPreferences.value = loadedPreferences
        profilePhotos.value = loadedPhotos
        home.value = loadedHome
        discovery.value = loadedDiscovery
        // The activity cursor is set now, but the activity list changes only after saveActivities
        // below. Until then the cursor can be newer than the list on screen; the same holds for
        // groups and conversations.
        nextActivitiesCursor.value = activityPage.nextCursor
        activityInvites.value = loadedInvites
        completedActivities.value = loadedCompleted
        nextGroupsCursor.value = groupPage.nextCursor
        nextConversationsCursor.value = conversationPage.nextCursor
        messageRequests.value = loadedMessageRequests
        // Paged lists are replaced, not appended to. A refresh drops any later pages loaded
        // before, and the new cursor restarts paging from the first page.
        friendRequests.value = friendRequestPage.items
        nextFriendRequestsCursor.value = friendRequestPage.nextCursor
        friends.value = friendPage.items
        nextFriendsCursor.value = friendPage.nextCursor
        blocks.value = loadedBlocks
        voicePermissions.value = loadedVoicePermissions
        datingSettings.value = loadedDating
        myFeedback.value = feedbackPage.items
        nextFeedbackCursor.value = feedbackPage.nextCursor
        noShows.value = noShowPage.items
        nextNoShowsCursor.value = noShowPage.nextCursor
        myReports.value = myReportPage.items
        nextMyReportsCursor.value = myReportPage.nextCursor
        // A non-admin keeps the queue and cursor already held. Per SeuraksiState's initial values,
        // that is the empty list and null unless an earlier admin load succeeded.
        if (adminReportPage != null) {
            adminReports.value = adminReportPage.items
            nextAdminReportsCursor.value = adminReportPage.nextCursor
        }

        // Only me, discovery and the three collector-backed lists are cached. Every other list
        // lives only in memory until the next refresh.
        offlineRepository.saveMe(active.userId, loadedMe)
        offlineRepository.saveDiscovery(active.userId, loadedDiscovery)
        offlineRepository.saveActivities(active.userId, activityPage.activities)
        offlineRepository.saveGroups(active.userId, groupPage.groups)
        offlineRepository.saveConversations(active.userId, conversationPage.conversations)
        // Passing false lets a caller reload without recording a sync: neither the repository mark
        // nor lastSyncedAt changes. A failure still calls markSyncError whatever this flag is.
        if (markSuccess) {
            offlineRepository.markSyncSuccess(active.userId)
            // Local HH:mm, as SyncCoordinator writes it from the sync state.
            lastSyncedAt.value = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"))
        }
    } catch (failure: RefreshFailed) {
        // orEmpty only satisfies the nullable type of Throwable.message. RefreshFailed is always
        // built with the error text.
        val error = failure.message.orEmpty()
        offlineRepository.markSyncError(active.userId, error)
        // The error replaces any text already in message, including a confirmation a caller wrote
        // just before starting this refresh.
        message.value = error
    } finally {
        isSyncing.value = false
    }
    // This runs after the try, on success and on RefreshFailed alike. Its result replaces the
    // Offline status set by error paths elsewhere, but an uncaught exception skips it.
    backendStatus.value = api.checkBackend()
}
