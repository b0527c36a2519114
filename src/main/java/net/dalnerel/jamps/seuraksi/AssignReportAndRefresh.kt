/*
 * Asks the backend to assign one report to the holder of the given token, then brings the caller's
 * screen state up to date by running refreshSessionData. Control goes from the API call to one of
 * two result branches. On success, every state holder the caller passed in is handed to
 * refreshSessionData, which may write any of them. On error, only the message holder changes. The
 * function suspends, so it has to be called from a coroutine, and the caller keeps ownership of
 * every MutableState it passes in.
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

/**
 * Only reportId and token reach the backend directly, and this function itself writes only
 * message. All the other holders are passed through unchanged as arguments, for refreshSessionData
 * to fill. When the call fails, activities, adminReports, the cursors, isSyncing and the rest keep
 * exactly the values they had before. The function returns once the matching branch has run. Any
 * coroutine that refreshSessionData starts on scope is not awaited here.
 */
internal suspend fun assignReportAndRefresh(
  api: SeuraksiApi,
  token: String,
  reportId: String,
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
  backendStatus: MutableState<BackendStatus?>,
) {
  // The function makes exactly one assignReport call and does not retry it. Only the type of the
  // result decides the branch, and the contents of an Error are never read, so every failure shows
  // the same fixed text. Two traces show this. With Success, message is set to the confirmation
  // and refreshSessionData then runs with the full set of holders. With Error, message is set to
  // the failure text, refreshSessionData is not called, and no sync starts.
  when (val result = api.assignReport(token, reportId)) {
    is ApiResult.Success -> {
      // The confirmation is set before the refresh, and refreshSessionData receives the same
      // message, so it may replace this text while syncing.
      message.value = "Raportti otettu käsittelyyn."
      // Every list and cursor holder is handed over instead of patching only adminReports,
      // so the changed report and any dependent counts all come from one reload. The trailing
      // positional false must stay the last argument: Kotlin accepts a positional argument after
      // named ones only when every named argument before it sits in its declared position, so
      // reordering or inserting a named argument above it breaks the call.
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
  backendStatus = backendStatus,
  false,
      )
    }
    is ApiResult.Error -> message.value = "Raportin assign epäonnistui."
  }
}
