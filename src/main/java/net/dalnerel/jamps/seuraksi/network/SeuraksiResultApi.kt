/*
 * Wraps a JSON-over-HTTP backend in one class. Each public method builds a request path and, for
 * POST or PATCH, a JSONObject body, then calls the injected HttpClient and turns the reply into
 * domain objects through the JSONObject mapper extensions further down. Every public call runs
 * inside runApi, so thrown network errors, missing required keys and type mismatches all come back
 * as Result.failure instead of escaping. List endpoints read a "data" array from the reply object,
 * and the two paged lists also read "nextCursor" through cursor(). The class keeps no state beyond
 * its client, so no call depends on an earlier one having run.
 */
package net.dalnerel.jamps.seuraksi.network

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject

/**
 * A null client falls back to a SeuraksiHttpClient built with no arguments.
 */
class SeuraksiResultApi(client: HttpClient? = null) {
  /**
   * Resolved once at construction, and every method below sends through this same instance.
   */
  private val client = client ?: SeuraksiHttpClient()

  /**
   * When a client is passed, baseUrl is ignored. The SeuraksiConfig carrying baseUrl is only built
   * for the fallback client.
   */
  constructor(baseUrl: String, client: HttpClient? = null) :
    this(client ?: SeuraksiHttpClient(SeuraksiConfig(baseUrl = baseUrl)))

  /**
   * Both tokens are read with getString, so a reply missing either accessToken or refreshToken
   * yields a failure, not a SessionTokens with a missing field.
   */
  fun login(email: String, password: String): Result<SessionTokens> = runApi {
    client.post(
      SeuraksiEndpoints.Auth.login,
      JSONObject().put("email", email).put("password", password)
    )
      .jsonObject()
      .let { SessionTokens(it.getString("accessToken"), it.getString("refreshToken")) }
  }

  /**
   * Sends the same body as login and parses the reply the same way; only the endpoint differs.
   */
  fun register(email: String, password: String): Result<SessionTokens> = runApi {
    client.post(
      SeuraksiEndpoints.Auth.register,
      JSONObject().put("email", email).put("password", password)
    )
      .jsonObject()
      .let { SessionTokens(it.getString("accessToken"), it.getString("refreshToken")) }
  }

  /**
   * The reply must carry a refreshToken as well as an accessToken. A reply holding only
   * accessToken fails in getString.
   */
  fun refresh(refreshToken: String): Result<SessionTokens> = runApi {
    client.post(SeuraksiEndpoints.Auth.refresh, JSONObject().put("refreshToken", refreshToken))
      .jsonObject()
      .let { SessionTokens(it.getString("accessToken"), it.getString("refreshToken")) }
  }

  /**
   * The cursor goes to CursorPath.withQuery together with the base path. The returned page's
   * cursor comes from cursor() and is null when the reply has no nonblank nextCursor.
   */
  fun listActivities(cursor: String? = null): Result<ActivityPage> = runApi {
    val endpoint = CursorPath.withQuery(SeuraksiEndpoints.Activities.root, cursor)
    val response = client.get(endpoint).jsonObject()
    val data = response.getJSONArray("data")
    // An element that is not an object, or that lacks a field toActivity requires, fails the whole
    // page; no item is skipped.
    val activities = (0 until data.length()).map { index -> data.getJSONObject(index).toActivity() }
    ActivityPage(activities, response.cursor())
  }

  fun createActivity(
    title: String,
    description: String?,
    city: String,
    startsAt: String?
  ): Result<Activity> = runApi {
    // The reply goes through toActivity, so it must carry the same required keys as the entries of
    // listActivities.
    client.post(
      SeuraksiEndpoints.Activities.root,
      JSONObject()
        .put("title", title)
        .putNullable("description", description)
        .put("city", city)
        .putNullable("startsAt", startsAt)
    ).jsonObject().toActivity()
  }

  /**
   * A reply with no "participant" object is a success holding null, not a failure.
   */
  fun joinActivity(id: String, message: String?): Result<ActivityParticipant?> = runApi {
    val response = client.post(SeuraksiEndpoints.Activities.join(id), JSONObject().putNullable("message", message)).jsonObject()
    response.optJSONObject("participant")?.toActivityParticipant()
  }

  /**
   * The target is the activity id in the path. The report content is only reason and details.
   */
  fun reportActivityTarget(activityId: String, reason: String, details: String?): Result<Unit> = runApi {
    client.post(
      SeuraksiEndpoints.Activities.reportTarget(activityId),
      JSONObject().put("reason", reason).putNullable("details", details)
    )
    // The reply is never parsed, so any response the client returns without throwing counts as
    // success.
    Unit
  }

  /**
   * Posts an empty JSON object; the activity id in the path is the only input.
   */
  fun acceptActivityRule(activityId: String): Result<Unit> = runApi {
    client.post(SeuraksiEndpoints.Activities.acceptRule(activityId), JSONObject())
    Unit
  }

  /**
   * The image must already have an id. The reply must carry id, mimeType and url for
   * toProfilePhoto.
   */
  fun uploadActivityPhoto(activityId: String, imageId: String): Result<ProfilePhoto> = runApi {
    client.post(SeuraksiEndpoints.Activities.photos(activityId), JSONObject().put("imageId", imageId))
      .jsonObject()
      .toProfilePhoto()
  }

  /**
   * Reads only "data" and ignores any cursor, unlike listActivities and listGroups.
   */
  fun listActivityParticipants(activityId: String): Result<List<ActivityParticipant>> = runApi {
    val data = client.get(SeuraksiEndpoints.Activities.participants(activityId)).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toActivityParticipant() }
  }

  /**
   * Each request needs only id and userId, both required by toActivityJoinRequest.
   */
  fun listActivityJoinRequests(activityId: String): Result<List<ActivityJoinRequest>> = runApi {
    val data = client.get(SeuraksiEndpoints.Activities.joinRequests(activityId)).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toActivityJoinRequest() }
  }

  /**
   * action is sent exactly as given; its value is not checked here.
   */
  fun reviewActivityJoinRequest(activityId: String, requestId: String, action: String): Result<Unit> = runApi {
    client.post(
      SeuraksiEndpoints.Activities.reviewJoinRequest(activityId, requestId),
      JSONObject().put("action", action)
    )
    Unit
  }

  /**
   * userId is required, and message is passed through putNullable.
   */
  fun inviteToActivity(activityId: String, userId: String, message: String?): Result<Unit> = runApi {
    client.post(
      SeuraksiEndpoints.Activities.invites(activityId),
      JSONObject().put("userId", userId).putNullable("message", message)
    )
    Unit
  }

  fun myActivityInvites(): Result<List<ActivityInvite>> = runApi {
    val data = client.get(SeuraksiEndpoints.Invites.root).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toActivityInvite() }
  }

  /**
   * Uses the same action-string pattern as reviewActivityJoinRequest, with the invite id in the
   * path.
   */
  fun reviewActivityInvite(inviteId: String, action: String): Result<Unit> = runApi {
    client.post(SeuraksiEndpoints.Invites.review(inviteId), JSONObject().put("action", action))
    Unit
  }

  /**
   * Follows the same paging pattern as listActivities, with entries mapped through toGroup.
   */
  fun listGroups(cursor: String? = null): Result<GroupPage> = runApi {
    val endpoint = CursorPath.withQuery(SeuraksiEndpoints.Groups.root, cursor)
    val response = client.get(endpoint).jsonObject()
    val data = response.getJSONArray("data")
    val groups = List(data.length()) { index -> data.getJSONObject(index).toGroup() }
    GroupPage(groups, response.cursor())
  }

  /**
   * voiceEnabled is always sent, even when false.
   */
  fun createGroup(
    name: String,
    description: String?,
    city: String,
    voiceEnabled: Boolean
  ): Result<Group> = runApi {
    client.post(
      SeuraksiEndpoints.Groups.root,
      JSONObject()
        .put("name", name)
        .putNullable("description", description)
        .put("city", city)
        .put("voiceEnabled", voiceEnabled)
    ).jsonObject().toGroup()
  }

  /**
   * A missing required Group key such as ownerUserId or city turns the whole lookup into a
   * failure.
   */
  fun getGroup(id: String): Result<Group> = runApi {
    client.get(SeuraksiEndpoints.Groups.byId(id)).jsonObject().toGroup()
  }

  /**
   * Posts an empty body and returns the Group parsed from the reply.
   */
  fun joinGroup(id: String): Result<Group> = runApi {
    client.post(SeuraksiEndpoints.Groups.join(id), JSONObject()).jsonObject().toGroup()
  }

  /**
   * Mirrors joinGroup with the leave endpoint.
   */
  fun leaveGroup(id: String): Result<Group> = runApi {
    client.post(SeuraksiEndpoints.Groups.leave(id), JSONObject()).jsonObject().toGroup()
  }

  /**
   * Uses PATCH rather than POST. The flag goes in a field named "enabled", not "voiceEnabled".
   */
  fun setGroupVoice(id: String, enabled: Boolean): Result<Group> = runApi {
    client.patch(SeuraksiEndpoints.Groups.voice(id), JSONObject().put("enabled", enabled)).jsonObject().toGroup()
  }

  fun listGroupMembers(groupId: String): Result<List<GroupMember>> = runApi {
    val data = client.get(SeuraksiEndpoints.Groups.members(groupId)).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toGroupMember() }
  }

  /**
   * The four discovery calls share discoveryList and differ only in the endpoint builder and its
   * recommended flag.
   */
  fun recommendActivities(): Result<List<DiscoveryItem>> = discoveryList(SeuraksiEndpoints.Discovery.activities(recommended = true))

  fun newActivities(): Result<List<DiscoveryItem>> = discoveryList(SeuraksiEndpoints.Discovery.activities(recommended = false))

  fun recommendGroups(): Result<List<DiscoveryItem>> = discoveryList(SeuraksiEndpoints.Discovery.groups(recommended = true))

  fun newGroups(): Result<List<DiscoveryItem>> = discoveryList(SeuraksiEndpoints.Discovery.groups(recommended = false))

  /**
   * Posts to the same voicePermissions endpoint as respondVoicePermission. The body differs only
   * in carrying "mode" here and "decision" there.
   */
  fun requestVoicePermission(groupId: String, userId: String, mode: String): Result<VoicePermission> = runApi {
    client.post(
      SeuraksiEndpoints.Groups.voicePermissions(groupId),
      JSONObject()
        .put("userId", userId)
        .put("mode", mode)
    ).jsonObject().toVoicePermission()
  }

  /**
   * Sends "decision" in place of "mode", on the same path as requestVoicePermission.
   */
  fun respondVoicePermission(groupId: String, userId: String, decision: String): Result<VoicePermission> = runApi {
    client.post(
      SeuraksiEndpoints.Groups.voicePermissions(groupId),
      JSONObject()
        .put("userId", userId)
        .put("decision", decision)
    ).jsonObject().toVoicePermission()
  }

  /**
   * mode is the only body field, and the reply is not read.
   */
  fun reportMajorAudioChange(groupId: String, mode: String): Result<Unit> = runApi {
    client.post(SeuraksiEndpoints.Groups.majorAudioChange(groupId), JSONObject().put("mode", mode))
    Unit
  }

  /**
   * payload is nested as an object under "payload". The same voiceSignals path serves this POST
   * and the GET in pollVoiceSignals.
   */
  fun sendVoiceSignal(groupId: String, toUserId: String, kind: String, payload: JSONObject): Result<Unit> = runApi {
    client.post(
      SeuraksiEndpoints.Groups.voiceSignals(groupId),
      JSONObject()
        .put("toUserId", toUserId)
        .put("kind", kind)
        .put("payload", payload)
    )
    Unit
  }

  /**
   * Each signal goes through toVoiceSignal, which substitutes an empty object for a missing
   * payload.
   */
  fun pollVoiceSignals(groupId: String): Result<List<VoiceSignal>> = runApi {
    val data = client.get(SeuraksiEndpoints.Groups.voiceSignals(groupId)).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toVoiceSignal() }
  }

  /**
   * startsAt and status are both required here, unlike createActivity, where startsAt may be null.
   */
  fun createTimeOption(
    activityId: String,
    startsAt: String,
    status: String
  ): Result<TimeOption> = runApi {
    client.post(
      SeuraksiEndpoints.Activities.timeOptions(activityId),
      JSONObject()
        .put("startsAt", startsAt)
        .put("status", status)
    ).jsonObject().toTimeOption()
  }

  /**
   * Reads from the same timeOptions path that createTimeOption posts to.
   */
  fun listTimeOptions(activityId: String): Result<List<TimeOption>> = runApi {
    val data = client.get(SeuraksiEndpoints.Activities.timeOptions(activityId)).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toTimeOption() }
  }

  /**
   * Returns the option as parsed from the reply, so the counts and myVote are whatever the server
   * sends back.
   */
  fun voteTimeOption(optionId: String, vote: String): Result<TimeOption> = runApi {
    client.post(SeuraksiEndpoints.TimeOptions.votes(optionId), JSONObject().put("vote", vote))
      .jsonObject()
      .toTimeOption()
  }

  /**
   * activityId and locationType are always sent, and the other five values go through putNullable.
   */
  fun setLocationPrivacy(
    activityId: String,
    locationType: String,
    locationName: String?,
    latitude: Double?,
    longitude: Double?,
    locationArea: String?,
    visibleToRole: String?
  ): Result<Unit> = runApi {
    client.post(
      SeuraksiEndpoints.LocationPrivacy.root,
      JSONObject()
        .put("activityId", activityId)
        .put("locationType", locationType)
        .putNullable("locationName", locationName)
        .putNullable("latitude", latitude)
        .putNullable("longitude", longitude)
        .putNullable("locationArea", locationArea)
        .putNullable("visibleToRole", visibleToRole)
    )
    Unit
  }

  /**
   * Returns the raw reply object without mapping, so callers read its keys themselves.
   */
  fun getExactLocation(activityId: String): Result<JSONObject> = runApi {
    client.get(SeuraksiEndpoints.LocationPrivacy.exact(activityId)).jsonObject()
  }

  /**
   * The body carries activityId, so the path is the fixed root, not an activity-specific one.
   * currency is always sent, even when amount is null.
   */
  fun upsertActivityPrice(
    activityId: String,
    amount: Double?,
    currency: String,
    description: String?
  ): Result<Unit> = runApi {
    client.post(
      SeuraksiEndpoints.ActivityPrices.root,
      JSONObject()
        .put("activityId", activityId)
        .putNullable("amount", amount)
        .put("currency", currency)
        .putNullable("description", description)
    )
    Unit
  }

  /**
   * Like getExactLocation, this hands back the reply object as it came.
   */
  fun getActivityEligibility(activityId: String): Result<JSONObject> = runApi {
    client.get(SeuraksiEndpoints.ActivityEligibility.root(activityId)).jsonObject()
  }

  /**
   * The email is used only to build the path through Conversations.forUser.
   */
  fun listConversations(email: String): Result<List<Conversation>> = runApi {
    val endpoint = SeuraksiEndpoints.Conversations.forUser(email)
    val data = client.get(endpoint).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toConversation() }
  }

  /**
   * Every message must carry id, conversationId, senderUserId, body and createdAt, or the whole
   * list fails.
   */
  fun listMessages(conversationId: String): Result<List<ChatMessage>> = runApi {
    val endpoint = SeuraksiEndpoints.ConversationMessages.list(conversationId)
    val data = client.get(endpoint).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toChatMessage() }
  }

  fun sendMessage(
    senderUserId: String,
    conversationId: String,
    body: String,
    imageId: String?
  ): Result<ChatMessage> = runApi {
    // senderUserId is taken from the argument and sent as given. The reply is mapped with
    // toChatMessage.
    client.post(
      SeuraksiEndpoints.Messages.root,
      JSONObject()
        .put("senderUserId", senderUserId)
        .put("conversationId", conversationId)
        .put("body", body)
        .putNullable("imageId", imageId)
    ).jsonObject().toChatMessage()
  }

  /**
   * Both fields are required, and the reply must include a direction for toMessageRequest.
   */
  fun sendMessageRequest(receiverUserId: String, introText: String): Result<MessageRequest> = runApi {
    client.post(
      SeuraksiEndpoints.MessageRequests.root,
      JSONObject()
        .put("receiverUserId", receiverUserId)
        .put("introText", introText)
    ).jsonObject().toMessageRequest()
  }

  /**
   * Yields only the conversationId string from the reply; a reply without it fails.
   */
  fun acceptMessageRequest(requestId: String): Result<String> = runApi {
    val endpoint = SeuraksiEndpoints.MessageRequests.accept(requestId)
    client.post(endpoint, JSONObject())
      .jsonObject()
      .getString("conversationId")
  }

  /**
   * Posts an empty body and ignores the reply.
   */
  fun declineMessageRequest(requestId: String): Result<Unit> = runApi {
    client.post(SeuraksiEndpoints.MessageRequests.decline(requestId), JSONObject())
    Unit
  }

  /**
   * Uses PATCH. bio and lookingFor may be null, while the two booleans are always sent. The
   * returned DatingProfile does not include those booleans.
   */
  fun updateDatingProfile(
    bio: String?,
    lookingFor: String?,
    datingEnabled: Boolean,
    visibleToGroups: Boolean
  ): Result<DatingProfile> = runApi {
    client.patch(
      SeuraksiEndpoints.DatingProfile.root,
      JSONObject()
        .putNullable("bio", bio)
        .putNullable("lookingFor", lookingFor)
        .put("datingEnabled", datingEnabled)
        .put("visibleToGroups", visibleToGroups)
    ).jsonObject().toDatingProfile()
  }

  /**
   * Reads the same root path that updateDatingProfile patches.
   */
  fun getDatingProfile(): Result<DatingProfile> = runApi {
    client.get(SeuraksiEndpoints.DatingProfile.root).jsonObject().toDatingProfile()
  }

  /**
   * Each entry must carry id, type, title and createdAt.
   */
  fun listNotifications(): Result<List<AppNotification>> = runApi {
    val data = client.get(SeuraksiEndpoints.Notifications.root).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toAppNotification() }
  }

  /**
   * The notification id goes in the path, and the body is empty.
   */
  fun markNotificationRead(notificationId: String): Result<Unit> = runApi {
    client.post(SeuraksiEndpoints.Notifications.markRead(notificationId), JSONObject())
    Unit
  }

  /**
   * Uses the profile photos path, unlike uploadActivityPhoto; the mapping is the same.
   */
  fun uploadProfilePhoto(imageId: String): Result<ProfilePhoto> = runApi {
    client.post(SeuraksiEndpoints.Profile.photos, JSONObject().put("imageId", imageId)).jsonObject().toProfilePhoto()
  }

  /**
   * Only userId is required per friend; email and displayName may be absent.
   */
  fun listFriends(): Result<List<Friend>> = runApi {
    val data = client.get(SeuraksiEndpoints.Friends.root).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toFriend() }
  }

  /**
   * Both "requests" and "blocks" arrays are required, and if either is missing the call fails. The
   * first element of the pair holds the requests and the second holds the blocks.
   */
  fun myNetworkState(): Result<Pair<List<FriendRequest>, List<BlockedUser>>> = runApi {
    val response = client.get(SeuraksiEndpoints.Network.root).jsonObject()
    val requests = response.getJSONArray("requests")
    val blocks = response.getJSONArray("blocks")
    Pair(
      List(requests.length()) { index -> requests.getJSONObject(index).toFriendRequest() },
      List(blocks.length()) { index -> blocks.getJSONObject(index).toBlockedUser() }
    )
  }

  /**
   * The reply is parsed as a FriendRequest, whose status defaults to "pending" when absent.
   */
  fun sendFriendRequest(recipientUserId: String): Result<FriendRequest> = runApi {
    client.post(SeuraksiEndpoints.FriendRequests.root, JSONObject().put("recipientUserId", recipientUserId))
      .jsonObject()
      .toFriendRequest()
  }

  /**
   * action is sent unchecked, and the updated request comes back parsed from the reply.
   */
  fun reviewFriendRequest(requestId: String, action: String): Result<FriendRequest> = runApi {
    client.post(SeuraksiEndpoints.FriendRequests.review(requestId), JSONObject().put("action", action))
      .jsonObject()
      .toFriendRequest()
  }

  /**
   * reason may be null, and the reply is mapped with toBlockedUser.
   */
  fun blockUser(userId: String, reason: String?): Result<BlockedUser> = runApi {
    client.post(SeuraksiEndpoints.Blocks.root, JSONObject().put("userId", userId).putNullable("reason", reason))
      .jsonObject()
      .toBlockedUser()
  }

  /**
   * This is the only DELETE call here. The user id is part of the path, and the reply is not read.
   */
  fun unblockUser(userId: String): Result<Unit> = runApi {
    client.delete(SeuraksiEndpoints.Blocks.byUserId(userId))
    Unit
  }

  /**
   * rating is sent as an Int with no range check here, and safetyFlag and note are optional.
   */
  fun submitMeetingFeedback(
    activityId: String,
    rating: Int,
    safetyFlag: String?,
    note: String?
  ): Result<MeetingFeedback> = runApi {
    client.post(
      SeuraksiEndpoints.Feedback.root,
      JSONObject()
        .put("activityId", activityId)
        .put("rating", rating)
        .putNullable("safetyFlag", safetyFlag)
        .putNullable("note", note)
    ).jsonObject().toMeetingFeedback()
  }

  /**
   * Only the first element of "data" is used, and an empty array gives a success holding null. For
   * example, a two-element array returns the first feedback and drops the second.
   */
  fun mutualFeedback(activityId: String): Result<MeetingFeedback?> = runApi {
    val data = client.get(SeuraksiEndpoints.Feedback.mutual(activityId)).jsonObject().getJSONArray("data")
    if (data.length() == 0) null else data.getJSONObject(0).toMeetingFeedback()
  }

  fun noShows(): Result<List<NoShow>> = runApi {
    val data = client.get(SeuraksiEndpoints.NoShows.root).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toNoShow() }
  }

  /**
   * The activity id goes in the path, while reportedUserId and reason go in the body.
   */
  fun reportNoShow(activityId: String, reportedUserId: String, reason: String): Result<NoShow> = runApi {
    client.post(
      SeuraksiEndpoints.NoShows.report(activityId),
      JSONObject()
        .put("reportedUserId", reportedUserId)
        .put("reason", reason)
    ).jsonObject().toNoShow()
  }

  /**
   * Posts an empty body and parses the resulting NoShow from the reply.
   */
  fun confirmNoShow(noShowId: String): Result<NoShow> = runApi {
    client.post(SeuraksiEndpoints.NoShows.confirm(noShowId), JSONObject())
      .jsonObject()
      .toNoShow()
  }

  /**
   * Mirrors confirmNoShow with the dispute endpoint.
   */
  fun disputeNoShow(noShowId: String): Result<NoShow> = runApi {
    client.post(SeuraksiEndpoints.NoShows.dispute(noShowId), JSONObject())
      .jsonObject()
      .toNoShow()
  }

  /**
   * Sends the target as a type and id pair, so any kind of target uses this one endpoint.
   */
  fun createReport(
    targetType: String,
    targetId: String,
    reason: String,
    details: String?
  ): Result<Report> = runApi {
    client.post(
      SeuraksiEndpoints.Reports.root,
      JSONObject()
        .put("targetType", targetType)
        .put("targetId", targetId)
        .put("reason", reason)
        .putNullable("details", details)
    ).jsonObject().toReport()
  }

  /**
   * Maps the reply exactly like moderationQueue; only the endpoint differs.
   */
  fun myReports(): Result<List<Report>> = runApi {
    val data = client.get(SeuraksiEndpoints.Reports.root).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toReport() }
  }

  /**
   * Uses the moderation reports path, with the same toReport mapping.
   */
  fun moderationQueue(): Result<List<Report>> = runApi {
    val data = client.get(SeuraksiEndpoints.ModerationReports.root).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toReport() }
  }

  /**
   * resolution may be null, and status is sent as given.
   */
  fun resolveReport(reportId: String, status: String, resolution: String?): Result<Report> = runApi {
    client.post(
      SeuraksiEndpoints.ModerationReports.resolve(reportId),
      JSONObject()
        .put("status", status)
        .putNullable("resolution", resolution)
    ).jsonObject().toReport()
  }

  /**
   * optString gives an empty string when "verificationUrl" is missing, and takeIf turns that or
   * any blank value into null. A success holding null therefore means no URL came back.
   */
  fun sendEmailVerification(): Result<String?> = runApi {
    client.post(SeuraksiEndpoints.Verification.email, JSONObject()).jsonObject().optString("verificationUrl").takeIf { it.isNotBlank() }
  }

  /**
   * The token goes in the body, and the reply is ignored.
   */
  fun confirmEmailVerification(token: String): Result<Unit> = runApi {
    client.post(SeuraksiEndpoints.Verification.confirmEmail, JSONObject().put("token", token))
    Unit
  }

  /**
   * Posts to its own endpoint, unlike updateDatingProfile's PATCH, but maps the reply with the
   * same toDatingProfile.
   */
  fun createMandatoryDatingProfile(
    displayName: String?,
    bio: String?,
    genderIdentity: String,
    preferredModality: String
  ): Result<DatingProfile> = runApi {
    client.post(
      SeuraksiEndpoints.MandatoryDatingProfiles.root,
      JSONObject()
        .putNullable("displayName", displayName)
        .putNullable("bio", bio)
        .put("genderIdentity", genderIdentity)
        .put("preferredModality", preferredModality)
    ).jsonObject().toDatingProfile()
  }

  /**
   * The image id is sent under "selfieImageId". The result is the "ageBand" string, or null when
   * that key is missing or blank.
   */
  fun requestAgeEstimationWithPayload(
    imageId: String,
    consentRetain: Boolean,
    providerPayload: JSONObject?
  ): Result<String?> = runApi {
    client.post(
      SeuraksiEndpoints.AgeEstimation.root,
      JSONObject()
        .put("selfieImageId", imageId)
        .put("consentRetain", consentRetain)
        .putNullable("providerPayload", providerPayload)
    ).jsonObject().optString("ageBand").takeIf { it.isNotBlank() }
  }

  /**
   * Returns Unit and ignores the reply, so failure shows only when the client throws.
   */
  fun addProductEvent(
    eventName: String,
    subjectType: String?,
    subjectId: String?,
    metadata: JSONObject?
  ): Result<Unit> = runApi {
    client.post(
      SeuraksiEndpoints.Observability.productEvents,
      JSONObject()
        .put("eventName", eventName)
        .putNullable("subjectType", subjectType)
        .putNullable("subjectId", subjectId)
        .putNullable("metadata", metadata)
    )
    Unit
  }

  /**
   * Shared by the four discovery calls, with each item going through toDiscoveryItem.
   */
  private fun discoveryList(endpoint: String): Result<List<DiscoveryItem>> = runApi {
    val data = client.get(endpoint).jsonObject().getJSONArray("data")
    List(data.length()) { index -> data.getJSONObject(index).toDiscoveryItem() }
  }
}

/**
 * Catches every Throwable thrown inside block, including JSONException from getString or
 * getJSONArray on a missing key, and wraps it in Result.failure.
 */
private inline fun <T> runApi(block: () -> T): Result<T> = try {
  Result.success(block())
} catch (error: Throwable) {
  Result.failure(error)
}

/**
 * A missing, empty or whitespace-only "nextCursor" gives null. For example, {"nextCursor":"  "}
 * yields null and {"nextCursor":"abc"} yields "abc".
 */
internal fun JSONObject.cursor(): String? = optString("nextCursor").takeIf { it.isNotBlank() }

/**
 * Branch order matters. SocketTimeoutException and UnknownHostException both extend IOException,
 * so they must be tested first or their texts would never be chosen. Anything else uses the
 * throwable's own message, or the fixed fallback when that is null.
 */
internal fun Throwable.userMessage(): String = when (this) {
  is SocketTimeoutException -> "Yhteys aikakatkaistiin. Tarkista verkko ja yrit\u00e4 uudelleen."
  is UnknownHostException -> "Palvelinta ei l\u00f6ytynyt. Tarkista verkkoyhteys."
  is IOException -> "Verkkoyhteys ep\u00e4onnistui. N\u00e4ytet\u00e4\u00e4n mahdolliset vanhat tiedot."
  else -> message ?: "Tuntematon API-virhe"
}

/**
 * No charset is passed to InputStreamReader, so the platform default decodes the bytes. The use
 * call closes the reader, and with it the stream, even when readText throws.
 */
internal fun InputStream.bufferedText(): String =
  BufferedReader(InputStreamReader(this)).use { reader -> reader.readText() }

/**
 * The arguments are positional, so their order must match Activity's constructor. Optional text
 * maps blank to null, and optString with a second argument fills in a default when the key is
 * absent. For the numeric fields, isNull is true for both a missing key and JSON null, giving
 * null; otherwise optInt or optDouble reads the value. A present "recurrence" object must hold
 * rrule and timezone, or the whole activity fails to map.
 */
internal fun JSONObject.toActivity(): Activity = Activity(
  getString("id"),
  getString("ownerUserId"),
  getString("title"),
  optString("description").takeIf { it.isNotBlank() },
  getString("city"),
  optString("visibility", "public"),
  optString("groupId").takeIf { it.isNotBlank() },
  optString("startsAt").takeIf { it.isNotBlank() },
  optString("status", "open"),
  optInt("participantCount", 0),
  optBoolean("isParticipant", false),
  optString("participationStatus").takeIf { it.isNotBlank() },
  if (isNull("maxParticipants")) null else optInt("maxParticipants"),
  optBoolean("isQuickInvite", false),
  optBoolean("needsOneMore", false),
  optString("locationType", "tbd"),
  optString("locationName").takeIf { it.isNotBlank() },
  optString("locationVisibility", "participants"),
  if (isNull("priceAmount")) null else optDouble("priceAmount"),
  optString("currency").takeIf { it.isNotBlank() },
  optString("priceDescription").takeIf { it.isNotBlank() },
  if (isNull("targetMinAge")) null else optInt("targetMinAge"),
  if (isNull("targetMaxAge")) null else optInt("targetMaxAge"),
  optString("targetGender").takeIf { it.isNotBlank() },
  optBoolean("hardGenderRestriction", false),
  optJSONObject("recurrence")?.let { recurrence ->
    ActivityRecurrence(
      recurrence.getString("rrule"),
      recurrence.getString("timezone"),
      recurrence.optString("endsAt").takeIf { it.isNotBlank() }
    )
  }
)

/**
 * sortOrder is 0 when missing, since optInt without a fallback returns 0.
 */
internal fun JSONObject.toProfilePhoto(): ProfilePhoto = ProfilePhoto(
  getString("id"),
  getString("mimeType"),
  getString("url"),
  optInt("sortOrder")
)

/**
 * joinedAt is required, and a blank or missing displayName becomes null.
 */
internal fun JSONObject.toActivityParticipant(): ActivityParticipant = ActivityParticipant(
  getString("userId"),
  optString("displayName").takeIf { it.isNotBlank() },
  getString("joinedAt")
)

/**
 * Both id and userId are required.
 */
internal fun JSONObject.toActivityJoinRequest(): ActivityJoinRequest = ActivityJoinRequest(
  getString("id"),
  getString("userId")
)

/**
 * All four fields are required, so a missing title fails the whole invite list.
 */
internal fun JSONObject.toActivityInvite(): ActivityInvite = ActivityInvite(
  getString("id"),
  getString("activityId"),
  getString("title"),
  getString("createdAt")
)

/**
 * Defaults when absent are status "open", memberCount 0, and isMember and voiceEnabled false.
 */
internal fun JSONObject.toGroup(): Group = Group(
  getString("id"),
  getString("ownerUserId"),
  getString("name"),
  optString("description").takeIf { it.isNotBlank() },
  getString("city"),
  optString("status", "open"),
  optInt("memberCount", 0),
  optBoolean("isMember", false),
  optBoolean("voiceEnabled", false)
)

/**
 * role and joinedAt are required, and displayName is optional.
 */
internal fun JSONObject.toGroupMember(): GroupMember = GroupMember(
  getString("userId"),
  optString("displayName").takeIf { it.isNotBlank() },
  getString("role"),
  getString("joinedAt")
)

/**
 * All four fields are required, and status has no default here, unlike the other mappers.
 */
internal fun JSONObject.toVoicePermission(): VoicePermission = VoicePermission(
  getString("userAId"),
  getString("userBId"),
  getString("requestedByUserId"),
  getString("status")
)

// The server may send a literal "null" string for a missing start time.
internal fun JSONObject.toDiscoveryItem(): DiscoveryItem = DiscoveryItem(
  getString("id"),
  getString("title"),
  getString("city"),
  getString("type"),
  optString("startsAt").takeIf { it.isNotBlank() && it != "null" }
)

/**
 * A missing or non-object payload becomes a fresh empty JSONObject, so VoiceSignal never receives
 * null there.
 */
internal fun JSONObject.toVoiceSignal(): VoiceSignal = VoiceSignal(
  getString("id"),
  getString("senderUserId"),
  getString("kind"),
  optJSONObject("payload") ?: JSONObject()
)

/**
 * Vote counts default to 0 and status to "open". startsAt is required here, though it is optional
 * in toActivity.
 */
internal fun JSONObject.toTimeOption(): TimeOption = TimeOption(
  getString("id"),
  getString("activityId"),
  getString("startsAt"),
  optString("status", "open"),
  optInt("yesVotes", 0),
  optInt("maybeVotes", 0),
  optInt("noVotes", 0),
  optString("myVote").takeIf { it.isNotBlank() }
)

/**
 * subjectType and subjectId are not blank-filtered, so absent keys give empty strings rather than
 * null. The title falls back to a fixed text.
 */
internal fun JSONObject.toConversation(): Conversation = Conversation(
  getString("id"),
  optString("subjectType"),
  optString("subjectId"),
  optString("title", "Keskustelu"),
  optInt("messageCount", 0)
)

/**
 * senderEmail and imageId are optional, while body and createdAt are required.
 */
internal fun JSONObject.toChatMessage(): ChatMessage = ChatMessage(
  getString("id"),
  getString("conversationId"),
  getString("senderUserId"),
  optString("senderEmail").takeIf { it.isNotBlank() },
  getString("body"),
  getString("createdAt"),
  optString("imageId").takeIf { it.isNotBlank() }
)

/**
 * direction is required here, while toFriendRequest treats its direction as optional.
 */
internal fun JSONObject.toMessageRequest(): MessageRequest = MessageRequest(
  getString("id"),
  getString("senderUserId"),
  getString("receiverUserId"),
  getString("introText"),
  getString("direction")
)

/**
 * Only userId is required, and each of the other three becomes null when blank or missing.
 */
internal fun JSONObject.toDatingProfile(): DatingProfile = DatingProfile(
  getString("userId"),
  optString("displayName").takeIf { it.isNotBlank() },
  optString("bio").takeIf { it.isNotBlank() },
  optString("lookingFor").takeIf { it.isNotBlank() }
)

/**
 * A blank or missing readAt maps to null.
 */
internal fun JSONObject.toAppNotification(): AppNotification = AppNotification(
  getString("id"),
  getString("type"),
  getString("title"),
  optString("body").takeIf { it.isNotBlank() },
  optString("targetType").takeIf { it.isNotBlank() },
  optString("targetId").takeIf { it.isNotBlank() },
  getString("createdAt"),
  optString("readAt").takeIf { it.isNotBlank() }
)

/**
 * status defaults to "pending", and both emails and direction become null when blank.
 */
internal fun JSONObject.toFriendRequest(): FriendRequest = FriendRequest(
  getString("id"),
  getString("requesterUserId"),
  getString("recipientUserId"),
  optString("requesterEmail").takeIf { it.isNotBlank() },
  optString("recipientEmail").takeIf { it.isNotBlank() },
  optString("status", "pending"),
  optString("direction").takeIf { it.isNotBlank() }
)

/**
 * Only userId is required.
 */
internal fun JSONObject.toFriend(): Friend = Friend(
  getString("userId"),
  optString("email").takeIf { it.isNotBlank() },
  optString("displayName").takeIf { it.isNotBlank() }
)

/**
 * displayName becomes null when blank or missing.
 */
internal fun JSONObject.toBlockedUser(): BlockedUser = BlockedUser(
  getString("userId"),
  optString("displayName").takeIf { it.isNotBlank() }
)

/**
 * rating defaults to 0 when missing, and both user ids are optional.
 */
internal fun JSONObject.toMeetingFeedback(): MeetingFeedback = MeetingFeedback(
  getString("id"),
  getString("activityId"),
  optString("fromUserId").takeIf { it.isNotBlank() },
  optString("toUserId").takeIf { it.isNotBlank() },
  optInt("rating", 0),
  optString("note").takeIf { it.isNotBlank() }
)

/**
 * activityTitle and status are required, and canConfirm defaults to false.
 */
internal fun JSONObject.toNoShow(): NoShow = NoShow(
  getString("id"),
  getString("activityTitle"),
  getString("reportedUserId"),
  getString("status"),
  optString("reason").takeIf { it.isNotBlank() },
  optBoolean("canConfirm", false)
)

/**
 * status defaults to "open", while details and resolution become null when blank.
 */
internal fun JSONObject.toReport(): Report = Report(
  getString("id"),
  getString("targetType"),
  getString("targetId"),
  getString("reason"),
  optString("details").takeIf { it.isNotBlank() },
  optString("status", "open"),
  optString("resolution").takeIf { it.isNotBlank() }
)

/**
 * Applies only to HttpURLConnection subtypes. disconnect runs in finally after block returns or
 * throws, and block's result or exception passes through unchanged.
 */
private inline fun <T : HttpURLConnection, R> T.use(block: (T) -> R): R = try {
  block(this)
} finally {
  disconnect()
}
