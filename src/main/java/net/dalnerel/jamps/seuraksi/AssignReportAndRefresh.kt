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
 * Assigns a report through the API and, on success, reloads all session state so the report lists
 * show the server's updated report. On failure only the message changes; every other state holder
 * keeps its previous value and no refresh runs.
 */
internal suspend fun assignReportAndRefresh(
  api: SeuraksiApi,
  token: String,
  reportId: String,
  messageDelegate: MutableState<String>,
  scope: CoroutineScope,
  sessionDelegate: MutableState<AuthSession?>,
  offlineRepository: OfflineRepository,
  onSessionChange: (AuthSession?) -> Unit,
  isSyncingDelegate: MutableState<Boolean>,
  meDelegate: MutableState<MeSnapshot?>,
  showOnlineStatusDelegate: MutableState<Boolean>,
  privacySettingsDelegate: MutableState<PrivacySettings?>,
  notificationSnapshotDelegate: MutableState<NotificationSnapshot?>,
  notificationPreferencesDelegate: MutableState<NotificationPreferences?>,
  profilePhotosDelegate: MutableState<List<ProfilePhoto>>,
  homeDelegate: MutableState<HomeSnapshot?>,
  discoveryDelegate: MutableState<DiscoverySnapshot?>,
  activitiesDelegate: MutableState<List<Activity>>,
  nextActivitiesCursorDelegate: MutableState<String?>,
  activityInvitesDelegate: MutableState<List<ActivityInvite>>,
  completedActivitiesDelegate: MutableState<List<CompletedActivity>>,
  groupsDelegate: MutableState<List<Group>>,
  nextGroupsCursorDelegate: MutableState<String?>,
  conversationsDelegate: MutableState<List<Conversation>>,
  nextConversationsCursorDelegate: MutableState<String?>,
  messageRequestsDelegate: MutableState<List<MessageRequest>>,
  friendRequestsDelegate: MutableState<List<FriendRequest>>,
  nextFriendRequestsCursorDelegate: MutableState<String?>,
  friendsDelegate: MutableState<List<Friend>>,
  nextFriendsCursorDelegate: MutableState<String?>,
  blocksDelegate: MutableState<List<BlockedUser>>,
  voicePermissionsDelegate: MutableState<List<VoicePermission>>,
  datingSettingsDelegate: MutableState<DatingSettings?>,
  myFeedbackDelegate: MutableState<List<MeetingFeedback>>,
  nextFeedbackCursorDelegate: MutableState<String?>,
  noShowsDelegate: MutableState<List<NoShow>>,
  nextNoShowsCursorDelegate: MutableState<String?>,
  myReportsDelegate: MutableState<List<Report>>,
  nextMyReportsCursorDelegate: MutableState<String?>,
  adminReportsDelegate: MutableState<List<Report>>,
  nextAdminReportsCursorDelegate: MutableState<String?>,
  lastSyncedAtDelegate: MutableState<String?>,
  backendStatusDelegate: MutableState<BackendStatus?>,
) {
  // Token and reportId go to the API as given; an empty reportId is not rejected here.
  when (val result = api.assignReport(token, reportId)) {
    is ApiResult.Success -> {
      // The confirmation is set before the refresh, and refreshSessionData receives the same
      // messageDelegate, so it may replace this text while syncing.
      messageDelegate.value = "Raportti otettu käsittelyyn."
      // Every list and cursor holder is handed over instead of patching only adminReportsDelegate,
      // so the changed report and any dependent counts all come from one reload. The trailing
      // positional false must stay the last argument: Kotlin accepts a positional argument after
      // named ones only when every named argument before it sits in its declared position, so
      // reordering or inserting a named argument above it breaks the call.
      refreshSessionData(
  scope = scope,
  session = sessionDelegate,
  api = api,
  offlineRepository = offlineRepository,
  onSessionChange = onSessionChange,
  isSyncing = isSyncingDelegate,
  me = meDelegate,
  message = messageDelegate,
  showOnlineStatus = showOnlineStatusDelegate,
  privacySettings = privacySettingsDelegate,
  notificationSnapshot = notificationSnapshotDelegate,
  notificationPreferences = notificationPreferencesDelegate,
  profilePhotos = profilePhotosDelegate,
  home = homeDelegate,
  discovery = discoveryDelegate,
  activities = activitiesDelegate,
  nextActivitiesCursor = nextActivitiesCursorDelegate,
  activityInvites = activityInvitesDelegate,
  completedActivities = completedActivitiesDelegate,
  groups = groupsDelegate,
  nextGroupsCursor = nextGroupsCursorDelegate,
  conversations = conversationsDelegate,
  nextConversationsCursor = nextConversationsCursorDelegate,
  messageRequests = messageRequestsDelegate,
  friendRequests = friendRequestsDelegate,
  nextFriendRequestsCursor = nextFriendRequestsCursorDelegate,
  friends = friendsDelegate,
  nextFriendsCursor = nextFriendsCursorDelegate,
  blocks = blocksDelegate,
  voicePermissions = voicePermissionsDelegate,
  datingSettings = datingSettingsDelegate,
  myFeedback = myFeedbackDelegate,
  nextFeedbackCursor = nextFeedbackCursorDelegate,
  noShows = noShowsDelegate,
  nextNoShowsCursor = nextNoShowsCursorDelegate,
  myReports = myReportsDelegate,
  nextMyReportsCursor = nextMyReportsCursorDelegate,
  adminReports = adminReportsDelegate,
  nextAdminReportsCursor = nextAdminReportsCursorDelegate,
  lastSyncedAt = lastSyncedAtDelegate,
  backendStatus = backendStatusDelegate,
  false,
      )
    }
    is ApiResult.Error -> messageDelegate.value = "Raportin assign epäonnistui."
  }
}
