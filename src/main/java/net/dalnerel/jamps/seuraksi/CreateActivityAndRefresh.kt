/*
 * Creates an activity from a draft through the API and then reloads the session data so the
 * caller's screens reflect it. The call to createActivity must finish before refreshSessionData
 * runs, and the refresh only happens after a success. On success the new activity's title goes
 * into the shared message state and every state holder passed in is handed on for the reload. On
 * an API error only the message holder changes, and no other state is touched.
 */
package net.dalnerel.jamps.seuraksi

import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ActivityDraft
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
 * Nearly every parameter is a Compose MutableState that this function never reads or writes
 * itself. They are passed straight to refreshSessionData, which receives the holders and does the
 * reloading. This function writes only message. As a suspend function it must run inside a
 * coroutine and waits for the create request to finish. The scope parameter is not used here and
 * is only forwarded, so a new piece of session state must be added both here and at the refresh
 * call.
 */
internal suspend fun createActivityAndRefresh(
  api: SeuraksiApi, token: String, draft: ActivityDraft, message: androidx.compose.runtime.MutableState<String>,
  scope: CoroutineScope, session: androidx.compose.runtime.MutableState<AuthSession?>, offlineRepository: OfflineRepository,
  onSessionChange: (AuthSession?) -> Unit, isSyncing: androidx.compose.runtime.MutableState<Boolean>, me: androidx.compose.runtime.MutableState<MeSnapshot?>,
  showOnlineStatus: androidx.compose.runtime.MutableState<Boolean>, privacySettings: androidx.compose.runtime.MutableState<PrivacySettings?>,
  notificationSnapshot: androidx.compose.runtime.MutableState<NotificationSnapshot?>, notificationPreferences: androidx.compose.runtime.MutableState<NotificationPreferences?>,
  profilePhotos: androidx.compose.runtime.MutableState<List<ProfilePhoto>>, home: androidx.compose.runtime.MutableState<HomeSnapshot?>,
  discovery: androidx.compose.runtime.MutableState<DiscoverySnapshot?>, activities: androidx.compose.runtime.MutableState<List<Activity>>,
  nextActivitiesCursor: androidx.compose.runtime.MutableState<String?>, activityInvites: androidx.compose.runtime.MutableState<List<ActivityInvite>>,
  completedActivities: androidx.compose.runtime.MutableState<List<CompletedActivity>>, groups: androidx.compose.runtime.MutableState<List<Group>>,
  nextGroupsCursor: androidx.compose.runtime.MutableState<String?>, conversations: androidx.compose.runtime.MutableState<List<Conversation>>,
  nextConversationsCursor: androidx.compose.runtime.MutableState<String?>, messageRequests: androidx.compose.runtime.MutableState<List<MessageRequest>>,
  friendRequests: androidx.compose.runtime.MutableState<List<FriendRequest>>, nextFriendRequestsCursor: androidx.compose.runtime.MutableState<String?>,
  friends: androidx.compose.runtime.MutableState<List<Friend>>, nextFriendsCursor: androidx.compose.runtime.MutableState<String?>,
  blocks: androidx.compose.runtime.MutableState<List<BlockedUser>>, voicePermissions: androidx.compose.runtime.MutableState<List<VoicePermission>>,
  datingSettings: androidx.compose.runtime.MutableState<DatingSettings?>, myFeedback: androidx.compose.runtime.MutableState<List<MeetingFeedback>>,
  nextFeedbackCursor: androidx.compose.runtime.MutableState<String?>, noShows: androidx.compose.runtime.MutableState<List<NoShow>>,
  nextNoShowsCursor: androidx.compose.runtime.MutableState<String?>, myReports: androidx.compose.runtime.MutableState<List<Report>>,
  nextMyReportsCursor: androidx.compose.runtime.MutableState<String?>, adminReports: androidx.compose.runtime.MutableState<List<Report>>,
  nextAdminReportsCursor: androidx.compose.runtime.MutableState<String?>, lastSyncedAt: androidx.compose.runtime.MutableState<String?>,
  backendStatus: androidx.compose.runtime.MutableState<BackendStatus?>
) {
  // The when checks the result of createActivity in two branches. A Success carries the created
  // Activity in value. An Error carries a message string, which replaces the text in message, and
  // nothing else changes. There is no retry, so a failed create leaves activities and their
  // cursors exactly as they were.
  when (val result = api.createActivity(token, draft)) {
    is ApiResult.Success -> {
      // The title comes from the server's returned Activity rather than from draft. The same
      // message holder is passed to refreshSessionData next, so this text stays on screen only
      // until that call writes a message of its own, if it does.
      message.value = "Aktiviteetti luotu: ${result.value.title}"
      // The arguments are positional and in a different order from this function's parameters:
      // scope comes first, then session, api and offlineRepository. Reordering this list, or
      // adding a holder in only one place, would send a state of the same type into the wrong slot
      // without a compile error. For example, many cursors share the MutableState<String?> type,
      // so nextGroupsCursor and nextConversationsCursor could be swapped unnoticed.
      refreshSessionData(
        scope, session, api, offlineRepository, onSessionChange, isSyncing, me, message, showOnlineStatus, privacySettings,
        notificationSnapshot, notificationPreferences, profilePhotos, home, discovery, activities, nextActivitiesCursor,
        activityInvites, completedActivities, groups, nextGroupsCursor, conversations, nextConversationsCursor,
        messageRequests, friendRequests, nextFriendRequestsCursor, friends, nextFriendsCursor, blocks,
        voicePermissions, datingSettings, myFeedback, nextFeedbackCursor, noShows, nextNoShowsCursor, myReports,
        nextMyReportsCursor, adminReports, nextAdminReportsCursor, lastSyncedAt, backendStatus,
      )
    }
    is ApiResult.Error -> message.value = result.message
  }
}
