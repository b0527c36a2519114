/*
 * Wraps the backend's JSON-over-HTTP interface for the app. Each public suspend method switches to
 * Dispatchers.IO, builds any JSON body with org.json, sends it through request, checks the status
 * with requireSuccess and parses the reply into a model. Nearly every method turns a thrown
 * failure into ApiResult.Error; checkBackend turns it into BackendStatus.Offline instead. Every
 * call passes through request, which calls requestRaw and, on a 401 for a call that carried a
 * token, refreshes the session once under refreshMutex through refreshSession and then retries
 * with whatever token the access-token provider returns. The three callbacks set by configureAuth
 * are the only mutable state, so configureAuth must run before a 401 can be recovered; until then
 * a 401 is returned unchanged. Paged endpoints share pagedPath to append an encoded cursor, and
 * photo and message-image URLs are rebuilt against baseUrl.
 */
package net.dalnerel.jamps.seuraksi.network

import android.util.Base64
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * baseUrl is joined to each path by plain string concatenation in requestRaw, and every path
 * starts with "/". A base that ends in a slash therefore produces a double slash, and a base with
 * a path prefix keeps that prefix in front of every endpoint.
 */
class SeuraksiApi(val baseUrl: String) {

    /**
     * Builds the request path for cursor-paged endpoints. A null cursor returns the path
     * untouched, which gives the first page. Otherwise the cursor is form-encoded and appended as
     * the only query parameter. For example, "/x" with cursor "a b/c" becomes "/x?cursor=a+b%2Fc".
     * The path passed in must not already carry a query string, or a second "?" would be added.
     */
    private fun pagedPath(path: String, cursor: String?): String {
        if (cursor == null) return path
        // URLEncoder does form encoding. Spaces become "+" and reserved characters such as "&",
        // "=" and "/" become percent escapes. This keeps an opaque server cursor from breaking the
        // query.
        val encodedCursor = URLEncoder.encode(cursor, Charsets.UTF_8.name())
        return "$path?cursor=$encodedCursor"
    }

    /**
     * This mutex serializes token refreshes, so several calls that hit 401 at the same time cause
     * only one refreshSession. Kotlin's Mutex is not reentrant, so nothing run while it is held
     * may call request with a token.
     */
    private val refreshMutex = Mutex()
    /**
     * Read only after a successful refresh, to get the access token for the single retry. If it is
     * null or returns null, the original 401 response is returned.
     */
    private var accessTokenProvider: (() -> String?)? = null
    /**
     * Read once before taking the lock and again inside it. A different value inside the lock
     * means another caller already rotated the session, so no second refresh is made.
     */
    private var refreshTokenProvider: (() -> String?)? = null
    /**
     * Receives the new AuthSession after a refresh and before the retry. It must store the session
     * so that accessTokenProvider returns the new access token and refreshTokenProvider returns
     * the new refresh token.
     */
    private var refreshedSessionHandler: ((AuthSession) -> Unit)? = null

    /**
     * Installs or replaces all three auth callbacks together. Calls made before this have no
     * refresh path, so a 401 is handed straight back to the caller.
     */
    fun configureAuth(
        accessTokenProvider: () -> String?,
        refreshTokenProvider: () -> String?,
        refreshedSessionHandler: (AuthSession) -> Unit,
    ) {
        this.accessTokenProvider = accessTokenProvider
        this.refreshTokenProvider = refreshTokenProvider
        this.refreshedSessionHandler = refreshedSessionHandler
    }

    /**
     * Probes the health path without a token, so a 401 here never triggers a refresh. Only an
     * exact 200 counts as Online; any other status, such as 204 or 503, becomes Offline with the
     * status and raw body. A thrown exception, such as a timeout after 8000 ms, becomes Offline
     * with the exception message or a fixed fallback text.
     */
    suspend fun checkBackend(): BackendStatus = withContext(Dispatchers.IO) {
        runCatching { request("GET", "/seuraksi-health") }
            .mapCatching { response ->
                if (response.statusCode == HttpURLConnection.HTTP_OK) {
                    BackendStatus.Online("Palvelin vastasi /seuraksi-health -polusta.")
                } else {
                    BackendStatus.Offline("HTTP ${response.statusCode}: ${response.body}")
                }
            }
            .getOrElse { error -> BackendStatus.Offline(error.message ?: "Tuntematon verkkovirhe") }
    }

    /**
     * Asks the server to send a sign-in link to the given address. The call carries no token, so
     * it never enters the refresh path.
     */
    suspend fun requestMagicLink(email: String): ApiResult<MagicLinkRequestResult> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request(
                    method = "POST",
                    path = "/seuraksi-api/v1/auth/magic-link/request",
                    body = JSONObject().put("email", email).toString(),
                )
                // requireSuccess runs before any parsing, so an error body is never read as a
                // success payload. JSON parsing itself can still throw, and runCatching catches
                // that too.
                response.requireSuccess()
                val json = JSONObject(response.body)
                // status falls back to "sent" when the key is missing. devToken is kept only when
                // it is present and not blank; otherwise it is null.
                MagicLinkRequestResult(
                    status = json.optString("status", "sent"),
                    devToken = json.optString("devToken").takeIf { it.isNotBlank() },
                )
            }.fold(
                onSuccess = { ApiResult.Success(it) },
                onFailure = { error -> ApiResult.Error(userMessage(error)) },
            )
        }

    /**
     * Exchanges a link token for a session. The token, user.id and user.email fields are read with
     * getString or getJSONObject, which throw when the key is missing, so a reply without them
     * ends as ApiResult.Error. refreshToken is optional here, and a missing or blank one becomes
     * null.
     */
    suspend fun verifyMagicLink(token: String): ApiResult<AuthSession> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request(
                method = "POST",
                path = "/seuraksi-api/v1/auth/magic-link/verify",
                body = JSONObject().put("token", token).toString(),
            )
            response.requireSuccess()
            val json = JSONObject(response.body)
            val user = json.getJSONObject("user")
            AuthSession(
                token = json.getString("token"),
                refreshToken = json.optString("refreshToken").takeIf { it.isNotBlank() },
                userId = user.getString("id"),
                email = user.getString("email"),
            )
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { error -> ApiResult.Error(userMessage(error)) },
        )
    }

    /**
     * Signs in with an email and password and parses the same reply shape as verifyMagicLink. In
     * particular, a missing or blank refreshToken becomes null rather than an error.
     */
    suspend fun loginWithTestPassword(email: String, password: String): ApiResult<AuthSession> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request(
                    method = "POST",
                    path = "/seuraksi-api/v1/auth/test-password",
                    body = JSONObject()
                        .put("email", email)
                        .put("password", password)
                        .toString(),
                )
                response.requireSuccess()
                val json = JSONObject(response.body)
                val user = json.getJSONObject("user")
                AuthSession(
                    token = json.getString("token"),
                    refreshToken = json.optString("refreshToken").takeIf { it.isNotBlank() },
                    userId = user.getString("id"),
                    email = user.getString("email"),
                )
            }.fold(
                onSuccess = { ApiResult.Success(it) },
                onFailure = { error -> ApiResult.Error(userMessage(error)) },
            )
        }

    /**
     * Unlike the sign-in calls, this one reads refreshToken with getString, so a refresh reply
     * without a new refresh token fails as ApiResult.Error. It calls request with no token, so a
     * 401 here is returned as is and cannot start another refresh. That matters because request
     * calls this while holding refreshMutex.
     */
    suspend fun refreshSession(refreshToken: String): ApiResult<AuthSession> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request(
                method = "POST",
                path = "/seuraksi-api/v1/auth/refresh",
                body = JSONObject().put("refreshToken", refreshToken).toString(),
            )
            response.requireSuccess()
            val json = JSONObject(response.body)
            val user = json.getJSONObject("user")
            AuthSession(
                token = json.getString("token"),
                refreshToken = json.getString("refreshToken"),
                userId = user.getString("id"),
                email = user.getString("email"),
            )
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { error -> ApiResult.Error(userMessage(error)) },
        )
    }

    /**
     * Saves the profile with three separate PUTs in a fixed order: profile fields, then interests,
     * then discovery location. requireSuccess throws on the first failing step, so the later steps
     * are skipped while earlier ones stay saved on the server. A retry therefore resends all
     * three.
     */
    suspend fun saveProfile(token: String, profile: ProfileDraft): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val profileBody = JSONObject()
                .put("displayName", profile.displayName)
                .put("bio", profile.bio)
                .put("birthYear", profile.birthYear)
                .put("gender", profile.gender)
                .toString()
            request("PUT", "/seuraksi-api/v1/me/profile", token, profileBody).requireSuccess()

            val interestsBody = JSONObject()
                .put("interests", JSONArray(profile.interests))
                .toString()
            request("PUT", "/seuraksi-api/v1/me/interests", token, interestsBody).requireSuccess()

            // The discovery location always goes out with country code "FI" and precision "city";
            // only the city comes from the draft.
            val locationBody = JSONObject()
                .put("city", profile.city)
                .put("countryCode", "FI")
                .put("precision", "city")
                .toString()
            request("PUT", "/seuraksi-api/v1/me/discovery-location", token, locationBody).requireSuccess()
        }.fold(
            onSuccess = { ApiResult.Success(Unit) },
            onFailure = { error -> ApiResult.Error(error.userMessage()) },
        )
    }

    /**
     * Loads the signed-in user's summary. Only user.email is required. The profile, interests and
     * discoveryLocation objects are optional, and a missing or blank displayName or city becomes
     * null. For example, a payload with only a user object yields displayName null, an empty
     * interest list and city null.
     */
    suspend fun loadMe(token: String): ApiResult<MeSnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me", token)
            response.requireSuccess()
            val payload = JSONObject(response.body)
            val user = payload.getJSONObject("user")
            val profile = payload.optJSONObject("profile")
            val interestRows = payload.optJSONArray("interests") ?: JSONArray()
            // Interest rows are read with getString per index, so a non-string entry in the array
            // fails the whole call.
            MeSnapshot(
                email = user.getString("email"),
                displayName = profile?.optString("displayName")?.takeIf(String::isNotBlank),
                interests = List(interestRows.length()) { index -> interestRows.getString(index) },
                city = payload.optJSONObject("discoveryLocation")?.optString("city")?.takeIf(String::isNotBlank),
            )
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { error -> ApiResult.Error(error.userMessage()) },
        )
    }

    /**
     * Loads one page of notifications; a null cursor asks for the first page. unreadCount comes
     * from optInt, so a missing count reads as 0 rather than failing.
     */
    suspend fun loadNotifications(token: String, cursor: String? = null): ApiResult<NotificationSnapshot> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("GET", pagedPath("/seuraksi-api/v1/notifications", cursor), token)
                response.requireSuccess()
                val payload = JSONObject(response.body)
                val rows = payload.optJSONArray("notifications") ?: JSONArray()
                NotificationSnapshot(
                    notifications = List(rows.length()) { index -> rows.getJSONObject(index).toAppNotification() },
                    unreadCount = payload.optInt("unreadCount"),
                    nextCursor = payload.cursor(),
                )
            }.fold(
                onSuccess = { ApiResult.Success(it) },
                onFailure = { error -> ApiResult.Error(error.userMessage()) },
            )
        }

    /**
     * Marks one notification as read. The POST sends an empty JSON object as its body, which also
     * makes requestRaw set a JSON content type.
     */
    suspend fun markNotificationRead(token: String, notificationId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                request(
                    method = "POST",
                    path = "/seuraksi-api/v1/notifications/$notificationId/read",
                    token = token,
                    body = "{}",
                ).requireSuccess()
            }.fold(
                onSuccess = { ApiResult.Success(Unit) },
                onFailure = { error -> ApiResult.Error(error.userMessage()) },
            )
        }

    /**
     * Marks every notification as read with one POST carrying an empty JSON object.
     */
    suspend fun markAllNotificationsRead(token: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            request(
                method = "POST",
                path = "/seuraksi-api/v1/notifications/read-all",
                token = token,
                body = "{}",
            ).requireSuccess()
        }.fold(
            onSuccess = { ApiResult.Success(Unit) },
            onFailure = { error -> ApiResult.Error(error.userMessage()) },
        )
    }

    /**
     * The preferences object itself is required, since getJSONObject throws when it is missing.
     * Each flag inside it falls back to true when absent, so a reply of {"preferences":{}} yields
     * all six flags enabled.
     */
    suspend fun loadNotificationPreferences(token: String): ApiResult<NotificationPreferences> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("GET", "/seuraksi-api/v1/me/notification-preferences", token)
                response.requireSuccess()
                val item = JSONObject(response.body).getJSONObject("preferences")
                NotificationPreferences(
                    pushEnabled = item.optBoolean("pushEnabled", true),
                    messagesEnabled = item.optBoolean("messagesEnabled", true),
                    socialEnabled = item.optBoolean("socialEnabled", true),
                    activitiesEnabled = item.optBoolean("activitiesEnabled", true),
                    remindersEnabled = item.optBoolean("remindersEnabled", true),
                    moderationEnabled = item.optBoolean("moderationEnabled", true),
                )
            }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
        }

    /**
     * Always sends all six flags, so the server receives the full preference set rather than only
     * the changed ones.
     */
    suspend fun saveNotificationPreferences(
        token: String,
        preferences: NotificationPreferences,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("pushEnabled", preferences.pushEnabled)
                .put("messagesEnabled", preferences.messagesEnabled)
                .put("socialEnabled", preferences.socialEnabled)
                .put("activitiesEnabled", preferences.activitiesEnabled)
                .put("remindersEnabled", preferences.remindersEnabled)
                .put("moderationEnabled", preferences.moderationEnabled)
                .toString()
            request("PUT", "/seuraksi-api/v1/me/notification-preferences", token, body).requireSuccess()
        }.fold({ ApiResult.Success(Unit) }, { ApiResult.Error(it.userMessage()) })
    }

    /**
     * Registers a device for push notifications. The platform field is always "android"; the push
     * token and app version are sent as given.
     */
    suspend fun registerPushDevice(
        token: String,
        pushToken: String,
        appVersion: String,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("platform", "android")
                .put("token", pushToken)
                .put("appVersion", appVersion)
                .toString()
            request("POST", "/seuraksi-api/v1/me/push-devices", token, body).requireSuccess()
        }.fold({ ApiResult.Success(Unit) }, { ApiResult.Error(it.userMessage()) })
    }

    /**
     * The profile object and its userId are required. displayName, bio and city become null when
     * missing or blank, presenceStatus falls back to "hidden", and missing interests or photos
     * arrays become empty lists.
     */
    suspend fun loadPublicProfile(token: String, userId: String): ApiResult<PublicProfile> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("GET", "/seuraksi-api/v1/users/$userId", token)
                response.requireSuccess()
                val item = JSONObject(response.body).getJSONObject("profile")
                val interests = item.optJSONArray("interests") ?: JSONArray()
                val photos = item.optJSONArray("photos") ?: JSONArray()
                PublicProfile(
                    userId = item.getString("userId"),
                    displayName = item.optString("displayName").takeIf { it.isNotBlank() },
                    bio = item.optString("bio").takeIf { it.isNotBlank() },
                    city = item.optString("city").takeIf { it.isNotBlank() },
                    presenceStatus = item.optString("presenceStatus", "hidden"),
                    interests = List(interests.length()) { interests.getString(it) },
                    // Photo URLs from the server are resolved against the API base URL
                    photos = List(photos.length()) {
                        val photo = photos.getJSONObject(it).toProfilePhoto()
                        photo.copy(url = resolveApiUrl(baseUrl, photo.url))
                    },
                )
            }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
        }

    /**
     * Tells the server the user is active with a POST carrying an empty JSON object. On success
     * only Unit is returned.
     */
    suspend fun touchPresence(token: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching { request("POST", "/seuraksi-api/v1/me/presence", token, "{}").requireSuccess() }
            .fold({ ApiResult.Success(Unit) }, { ApiResult.Error(it.userMessage()) })
    }

    // Presence settings, privacy settings and photo list calls, each run on the IO
    // dispatcher and returning an ApiResult.
    suspend fun loadPresenceSettings(token: String): ApiResult<Boolean> = withContext(Dispatchers.IO) {
        // Reads showOnlineStatus from the top level of the reply, not from a nested object. A
        // missing key counts as true.
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/presence-settings", token)
            response.requireSuccess()
            JSONObject(response.body).optBoolean("showOnlineStatus", true)
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { ApiResult.Error(it.userMessage()) }
        )
    }

    suspend fun savePresenceSettings(token: String, showOnlineStatus: Boolean): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("showOnlineStatus", showOnlineStatus)
                .toString()
            request("PUT", "/seuraksi-api/v1/me/presence-settings", token, body).requireSuccess()
        }.fold(
            onSuccess = { ApiResult.Success(Unit) },
            onFailure = { ApiResult.Error(it.userMessage()) }
        )
    }

    suspend fun loadPrivacySettings(token: String): ApiResult<PrivacySettings> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/privacy-settings", token)
            response.requireSuccess()
            // The settings object is required. Each field has its own fallback: profileVisibility
            // "public", messagePermission and friendRequestPermission "everyone", and
            // groupInvitePermission "friends".
            val settings = JSONObject(response.body).getJSONObject("settings")
            PrivacySettings(
                profileVisibility = settings.optString("profileVisibility", "public"),
                messagePermission = settings.optString("messagePermission", "everyone"),
                friendRequestPermission = settings.optString("friendRequestPermission", "everyone"),
                groupInvitePermission = settings.optString("groupInvitePermission", "friends")
            )
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { ApiResult.Error(it.userMessage()) }
        )
    }

    suspend fun savePrivacySettings(token: String, settings: PrivacySettings): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // All four privacy fields are always sent together.
            val body = JSONObject()
                .put("profileVisibility", settings.profileVisibility)
                .put("messagePermission", settings.messagePermission)
                .put("friendRequestPermission", settings.friendRequestPermission)
                .put("groupInvitePermission", settings.groupInvitePermission)
                .toString()
            request("PUT", "/seuraksi-api/v1/me/privacy-settings", token, body).requireSuccess()
        }.fold(
            onSuccess = { ApiResult.Success(Unit) },
            onFailure = { ApiResult.Error(it.userMessage()) }
        )
    }

    suspend fun loadMyPhotos(token: String): ApiResult<List<ProfilePhoto>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/photos", token)
            response.requireSuccess()

            // A reply without a photos array gives an empty list rather than an error.
            val photos = JSONObject(response.body).optJSONArray("photos") ?: JSONArray()
            buildList {
                for (index in 0 until photos.length()) {
                    val photo = photos.getJSONObject(index).toProfilePhoto()
                    // Each photo URL is rebuilt against baseUrl, the same way loadPublicProfile
                    // and uploadProfilePhoto do it.
                    add(photo.copy(url = resolveApiUrl(baseUrl, photo.url)))
                }
            }
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { ApiResult.Error(it.userMessage()) }
        )
    }

    // The suspending calls that
    // upload and delete a profile photo and load the home and discovery snapshots, each
    // running its request on the IO dispatcher and turning failures into an ApiResult.
    suspend fun uploadProfilePhoto(token: String, mimeType: String, bytes: ByteArray): ApiResult<ProfilePhoto> = withContext(Dispatchers.IO) {
        // The image is sent inline as Base64 inside the JSON body. NO_WRAP keeps line breaks out
        // of the string. Base64 grows data by four thirds, so a 3,000,000-byte image becomes a
        // 4,000,000-character field, and the bytes, the string and the body all sit in memory at
        // once.
        runCatching {
            val payload = JSONObject()
                .put("mimeType", mimeType)
                .put("dataBase64", Base64.encodeToString(bytes, Base64.NO_WRAP))
            val response = request("POST", "/seuraksi-api/v1/me/photos", token, payload.toString())
            response.requireSuccess()
            val photo = JSONObject(response.body).getJSONObject("photo").toProfilePhoto()
            // The returned photo's URL is rebuilt against baseUrl, so callers get the same form as
            // from loadMyPhotos.
            photo.copy(url = resolveApiUrl(baseUrl, photo.url))
        }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
    }

    /**
     * Deletes a photo with DELETE and no body, so requestRaw sets no content type.
     */
    suspend fun deleteProfilePhoto(token: String, photoId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("DELETE", "/seuraksi-api/v1/me/photos/$photoId", token)
            response.requireSuccess()
        }.fold({ ApiResult.Success(Unit) }, { ApiResult.Error(it.userMessage()) })
    }

    /**
     * Counts feed entries by their type field instead of returning them. For example, three
     * entries typed "activity", "group" and "poll" give feedItems 3, activityItems 1 and
     * groupItems 1. Entries with another type or no type count only toward feedItems.
     */
    suspend fun loadHome(token: String): ApiResult<HomeSnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/home", token)
            response.requireSuccess()
            val feed = JSONObject(response.body).optJSONArray("feed") ?: JSONArray()
            HomeSnapshot(
                feedItems = feed.length(),
                activityItems = (0 until feed.length()).count { feed.getJSONObject(it).optString("type") == "activity" },
                groupItems = (0 until feed.length()).count { feed.getJSONObject(it).optString("type") == "group" }
            )
        }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
    }

    /**
     * Loads one discovery page; a null cursor asks for the first page. A missing or blank city
     * becomes null.
     */
    suspend fun loadDiscovery(token: String, cursor: String? = null): ApiResult<DiscoverySnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            val path = pagedPath("/seuraksi-api/v1/discovery", cursor)
            val response = request("GET", path, token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val items = root.optJSONArray("items") ?: JSONArray()
            DiscoverySnapshot(
                city = root.optString("city").ifBlank { null },
                items = (0 until items.length()).map { items.getJSONObject(it).toDiscoveryItem() },
                nextCursor = root.cursor()
            )
        }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
    }

    // Each call runs on the IO dispatcher and turns any failure into an error result.
    suspend fun createActivity(token: String?, draft: ActivityDraft): ApiResult<Activity> = withContext(Dispatchers.IO) {
        // token is nullable here. A null token sends no Authorization header, and request then
        // returns a 401 unchanged without trying a refresh. The try/catch over Throwable plays the
        // same role as runCatching in the other methods.
        try {
            val body = JSONObject()
                .put("title", draft.title)
                .put("description", draft.description)
                .put("city", draft.city)
                .put("visibility", draft.visibility)
                .put("groupId", draft.groupId)
                .put("startsAt", draft.startsAt)
                .put("maxParticipants", draft.maxParticipants)
                .put("joinMode", draft.joinMode)
                .put("isQuickInvite", draft.isQuickInvite)
                .put("needsOneMore", draft.needsOneMore)
                .put("locationType", draft.locationType)
                .put("locationName", draft.locationName)
                .put("locationVisibility", draft.locationVisibility)
                .put("priceAmount", draft.priceAmount)
                .put("currency", draft.currency)
                .put("priceDescription", draft.priceDescription)
                .put("targetMinAge", draft.targetMinAge)
                .put("targetMaxAge", draft.targetMaxAge)
                .put("targetGender", draft.targetGender)
                .put("hardGenderRestriction", draft.hardGenderRestriction)
                .put("recurrence", draft.recurrence?.let {
                    // When recurrence is null, JSONObject.put with a null value removes the key,
                    // so the request carries no recurrence field at all rather than a JSON null.
                    JSONObject()
                        .put("rrule", it.rrule)
                        .put("timezone", it.timezone)
                        .put("endsAt", it.endsAt)
                })
                .toString()
            val response = request("POST", "/seuraksi-api/v1/activities", token, body)
            response.requireSuccess()
            // The reply must contain an activity object. The created activity is parsed from it,
            // so callers get the server's stored values rather than the draft.
            ApiResult.Success(JSONObject(response.body).getJSONObject("activity").toActivity())
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    /**
     * Builds its own cursor query instead of using pagedPath, with the same form encoding. A null
     * cursor gives an empty suffix, which asks for the first page.
     */
    suspend fun loadActivities(token: String?, cursor: String? = null): ApiResult<ActivityPage> = withContext(Dispatchers.IO) {
        try {
            val suffix = cursor?.let { "?cursor=${URLEncoder.encode(it, Charsets.UTF_8.name())}" } ?: ""
            val response = request("GET", "/seuraksi-api/v1/activities$suffix", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val activities = root.optJSONArray("activities") ?: JSONArray()
            ApiResult.Success(
                ActivityPage(
                    activities = (0 until activities.length()).map { index -> activities.getJSONObject(index).toActivity() },
                    nextCursor = root.optNullableString("nextCursor")
                )
            )
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    /**
     * Each completed entry must contain an activity object, or the whole call fails. Its
     * participants array is optional and becomes an empty list when missing.
     */
    suspend fun loadCompletedActivities(token: String?): ApiResult<List<CompletedActivity>> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "/seuraksi-api/v1/me/activities/completed", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val array = root.optJSONArray("activities") ?: JSONArray()
            ApiResult.Success(
                (0 until array.length()).map { index ->
                    val item = array.getJSONObject(index)
                    val participants = item.optJSONArray("participants") ?: JSONArray()
                    CompletedActivity(
                        activity = item.getJSONObject("activity").toActivity(),
                        participants = (0 until participants.length()).map { participants.getJSONObject(it).toActivityParticipant() }
                    )
                }
            )
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    /**
     * The activity object is required; participants default to an empty list. A null token means
     * no refresh is attempted on a 401.
     */
    suspend fun loadActivityDetail(token: String?, activityId: String): ApiResult<ActivityDetail> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "/seuraksi-api/v1/activities/$activityId", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val participants = root.optJSONArray("participants") ?: JSONArray()
            ApiResult.Success(
                ActivityDetail(
                    activity = root.getJSONObject("activity").toActivity(),
                    participants = (0 until participants.length()).map { participants.getJSONObject(it).toActivityParticipant() }
                )
            )
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    /**
     * Removes a user from an activity with a POST to a remove action. The POST carries an empty
     * JSON object as its body.
     */
    suspend fun removeActivityParticipant(token: String?, activityId: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("POST", "/seuraksi-api/v1/activities/$activityId/participants/$userId/remove", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    /**
     * Join requests are read from the "requests" array; a missing array gives an empty list.
     */
    suspend fun loadActivityJoinRequests(token: String?, activityId: String): ApiResult<List<ActivityJoinRequest>> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "/seuraksi-api/v1/activities/$activityId/join-requests", token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val array = root.optJSONArray("requests") ?: JSONArray()
            ApiResult.Success((0 until array.length()).map { array.getJSONObject(it).toActivityJoinRequest() })
        } catch (failure: Throwable) {
            ApiResult.Error(failure.userMessage())
        }
    }

    /**
     * accept picks the "approve" path segment and false picks "reject". The runCatching block
     * already yields an ApiResult, so getOrElse only maps a thrown failure to Error.
     */
    suspend fun decideActivityJoinRequest(
        token: String,
        activityId: String,
        requestId: String,
        accept: Boolean
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val action = if (accept) "approve" else "reject"
            val response = request(
                "POST",
                "/seuraksi-api/v1/activities/$activityId/join-requests/$requestId/$action",
                token,
                "{}"
            )
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    /**
     * completed picks the "complete" action and false picks "discard". Both send an empty JSON
     * object as the body.
     */
    suspend fun finishActivity(
        token: String,
        activityId: String,
        completed: Boolean
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val action = if (completed) "complete" else "discard"
            val response = request(
                "POST",
                "/seuraksi-api/v1/activities/$activityId/$action",
                token,
                "{}"
            )
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    /**
     * The reply's group object is required and parsed, so the returned Group reflects what the
     * server stored.
     */
    suspend fun createGroup(token: String, draft: GroupDraft): ApiResult<Group> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("name", draft.name)
                .put("description", draft.description)
                .put("city", draft.city)
                .put("visibility", draft.visibility)
                .put("joinMode", draft.joinMode)
                .toString()
            val response = request("POST", "/seuraksi-api/v1/groups", token, body)
            response.requireSuccess()
            ApiResult.Success(JSONObject(response.body).getJSONObject("group").toGroup())
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    /**
     * Loads one page of groups; a null cursor asks for the first page.
     */
    suspend fun loadGroups(token: String, cursor: String? = null): ApiResult<GroupPage> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", pagedPath("/seuraksi-api/v1/groups", cursor), token)
            response.requireSuccess()
            val data = JSONObject(response.body)
            val array = data.optJSONArray("groups") ?: JSONArray()
            ApiResult.Success(
                GroupPage(
                    groups = (0 until array.length()).map { array.getJSONObject(it).toGroup() },
                    nextCursor = data.cursor()
                )
            )
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    /**
     * The group object is required; members default to an empty list when the array is missing.
     */
    suspend fun loadGroupDetail(token: String, groupId: String): ApiResult<GroupDetail> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/groups/$groupId", token)
            response.requireSuccess()
            val data = JSONObject(response.body)
            val membersJson = data.optJSONArray("members") ?: JSONArray()
            ApiResult.Success(
                GroupDetail(
                    group = data.getJSONObject("group").toGroup(),
                    members = (0 until membersJson.length()).map { membersJson.getJSONObject(it).toGroupMember() }
                )
            )
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun joinGroup(token: String, groupId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/groups/$groupId/join", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    suspend fun leaveGroup(token: String, groupId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/groups/$groupId/leave", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(userMessage(it)) }
    }

    /**
     * PREFIX is used only by the group-admin and some voice methods. The other methods spell out
     * the same prefix inline, so changing it here does not move them.
     */
    companion object {
        private const val PREFIX = "/seuraksi-api/v1"
    }

    /**
     * Sends the enabled flag as a JSON body with PUT.
     */
    suspend fun setGroupVoiceEnabled(token: String, groupId: String, enabled: Boolean): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("PUT", "$PREFIX/groups/$groupId/voice", token, JSONObject().put("enabled", enabled).toString()).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    /**
     * Granting uses POST with an empty JSON object, while revoking uses DELETE with no body. Both
     * go to the same admin path.
     */
    suspend fun setGroupAdmin(token: String, groupId: String, userId: String, enabled: Boolean): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val method = if (enabled) "POST" else "DELETE"
            request(method, "$PREFIX/groups/$groupId/admins/$userId", token, if (enabled) "{}" else null).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun banFromGroup(token: String, groupId: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("POST", "$PREFIX/groups/$groupId/bans/$userId", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    /**
     * The new owner's id goes in the JSON body, not the path, unlike setGroupAdmin and
     * banFromGroup.
     */
    suspend fun transferGroupOwnership(token: String, groupId: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("POST", "$PREFIX/groups/$groupId/transfer-ownership", token, JSONObject().put("userId", userId).toString()).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    /**
     * A reply without a permissions array gives an empty list.
     */
    suspend fun loadVoicePermissions(token: String): ApiResult<List<VoicePermission>> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "$PREFIX/voice/permissions", token)
            response.requireSuccess()
            val arr = JSONObject(response.body).optJSONArray("permissions") ?: JSONArray()
            ApiResult.Success((0 until arr.length()).map { arr.getJSONObject(it).toVoicePermission() })
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun requestVoicePermission(token: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("POST", "$PREFIX/voice/permissions/$userId/request", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun acceptVoicePermission(token: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/voice/permissions/$userId/accept", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun revokeVoicePermission(token: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Unlike setGroupAdmin's DELETE, this DELETE sends an empty JSON object as its body.
            val response = request("DELETE", "/seuraksi-api/v1/voice/permissions/$userId", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /**
     * payload is nested as a JSON object, not as a string, so the receiver gets it back as
     * structured JSON.
     */
    suspend fun sendVoiceSignal(token: String, recipientUserId: String, kind: String, payload: JSONObject): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("recipientUserId", recipientUserId)
                .put("kind", kind)
                .put("payload", payload)
                .toString()
            val response = request("POST", "/seuraksi-api/v1/voice/signals", token, body)
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /**
     * Fetches pending voice signals; a missing signals array gives an empty list.
     */
    suspend fun loadVoiceSignals(token: String): ApiResult<List<VoiceSignal>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/voice/signals", token)
            response.requireSuccess()
            val json = JSONObject(response.body)
            val array = json.optJSONArray("signals") ?: JSONArray()
            val signals = (0 until array.length()).map { index -> array.getJSONObject(index).toVoiceSignal() }
            ApiResult.Success(signals)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun acknowledgeVoiceSignal(token: String, signalId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Acknowledging a signal deletes it on the server, with an empty JSON object as the
            // body.
            val response = request("DELETE", "/seuraksi-api/v1/voice/signals/$signalId", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /**
     * Joins an activity with a POST carrying an empty JSON object; only Unit comes back.
     */
    suspend fun joinActivity(token: String, activityId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/activities/$activityId/join", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun leaveActivity(token: String, activityId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            request("POST", "/seuraksi-api/v1/activities/$activityId/leave", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    /**
     * Invites are read from the "invites" array; a missing array gives an empty list.
     */
    suspend fun loadActivityInvites(token: String): ApiResult<List<ActivityInvite>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/activity-invites", token)
            response.requireSuccess()
            val rawInvites = JSONObject(response.body).optJSONArray("invites") ?: JSONArray()
            val invites = buildList {
                for (index in 0 until rawInvites.length()) {
                    add(rawInvites.getJSONObject(index).toActivityInvite())
                }
            }
            ApiResult.Success(invites)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    /**
     * The invited user's id is sent in the JSON body; the activity id goes in the path.
     */
    suspend fun inviteToActivity(
        token: String,
        activityId: String,
        userId: String,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("userId", userId).toString()
            request("POST", "/seuraksi-api/v1/activities/$activityId/invites", token, body).requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    /**
     * accept maps to the "accept" path segment and false maps to "decline".
     */
    suspend fun decideActivityInvite(
        token: String,
        inviteId: String,
        accept: Boolean,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val action = if (accept) "accept" else "decline"
            request("POST", "/seuraksi-api/v1/me/activity-invites/$inviteId/$action", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    /**
     * startsAt is sent unchanged as a string. The reply's option object is required and parsed
     * into the returned TimeOption.
     */
    suspend fun proposeActivityTime(
        token: String,
        activityId: String,
        startsAt: String,
    ): ApiResult<TimeOption> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("startsAt", startsAt).toString()
            val response = request("POST", "/seuraksi-api/v1/activities/$activityId/time-options", token, body)
            response.requireSuccess()
            ApiResult.Success(JSONObject(response.body).getJSONObject("option").toTimeOption())
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    /**
     * Reads from the results path of the time options. A missing options array gives an empty
     * list.
     */
    suspend fun loadActivityTimeOptions(
        token: String,
        activityId: String,
    ): ApiResult<List<TimeOption>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request(
                "GET",
                "/seuraksi-api/v1/activities/$activityId/time-options/results",
                token,
            )
            response.requireSuccess()
            val rawOptions = JSONObject(response.body).optJSONArray("options") ?: JSONArray()
            val options = buildList {
                for (index in 0 until rawOptions.length()) {
                    add(rawOptions.getJSONObject(index).toTimeOption())
                }
            }
            ApiResult.Success(options)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    // Suspending calls that vote on and lock activity times, open conversations, and load pages of
    // conversations and messages, each run on the IO dispatcher and returning an ApiResult.
    suspend fun voteActivityTime(token: String, activityId: String, optionId: String, vote: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        // The vote value is sent unchanged with PUT to the option's vote path.
        try {
            val path = "/seuraksi-api/v1/activities/$activityId/time-options/$optionId/vote"
            val body = JSONObject().put("vote", vote).toString()
            request("PUT", path, token, body).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    /**
     * Locks the chosen option with a POST carrying an empty JSON object.
     */
    suspend fun lockActivityTime(token: String, activityId: String, optionId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val path = "/seuraksi-api/v1/activities/$activityId/time-options/$optionId/lock"
            request("POST", path, token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    /**
     * Opens the conversation for a subject given by type and id. The reply's conversation object
     * is required.
     */
    suspend fun openConversation(token: String, subjectType: String, subjectId: String): ApiResult<Conversation> = withContext(Dispatchers.IO) {
        try {
            val path = "/seuraksi-api/v1/conversations/$subjectType/$subjectId"
            val response = request("POST", path, token, "{}")
            response.requireSuccess()
            ApiResult.Success(JSONObject(response.body).getJSONObject("conversation").toConversation())
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun loadConversations(token: String, cursor: String? = null): ApiResult<ConversationPage> = withContext(Dispatchers.IO) {
        try {
            val path = pagedPath("/seuraksi-api/v1/conversations", cursor)
            val response = request("GET", path, token)
            response.requireSuccess()
            val json = JSONObject(response.body)
            val array = json.optJSONArray("conversations") ?: JSONArray()
            val conversations = List(array.length()) { array.getJSONObject(it).toConversation() }
            ApiResult.Success(ConversationPage(conversations, json.cursor()))
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    /**
     * Loads one page of messages; a null cursor asks for the first page.
     */
    suspend fun loadMessages(token: String, conversationId: String, cursor: String? = null): ApiResult<MessagePage> = withContext(Dispatchers.IO) {
        try {
            val path = pagedPath("/seuraksi-api/v1/conversations/$conversationId/messages", cursor)
            val response = request("GET", path, token)
            response.requireSuccess()
            val json = JSONObject(response.body)
            val array = json.optJSONArray("messages") ?: JSONArray()
            val messages = List(array.length()) { array.getJSONObject(it).toChatMessage() }
                .map { message -> message.copy(imageUrl = message.imageId?.let { "$baseUrl/seuraksi-api/v1/media/messages/$it" }) }
            ApiResult.Success(MessagePage(messages, json.cursor()))
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    // The suspend calls that send a chat
    // message, load message requests, load and save the dating profile, and page through dating
    // discovery. Each call runs on the IO dispatcher and turns its outcome into an ApiResult.
    suspend fun sendMessage(token: String, conversationId: String, body: String, imageMimeType: String? = null, imageBytes: ByteArray? = null): ApiResult<ChatMessage> = withContext(Dispatchers.IO) {
        // Null imageMimeType or imageBytes values make put remove those keys, so a text-only
        // message has only body. The returned message's imageUrl is not rebuilt here, unlike in
        // loadMessages.
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/conversations/$conversationId/messages", token, JSONObject().put("body", body).put("imageMimeType", imageMimeType).put("imageDataBase64", imageBytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }).toString())
            response.requireSuccess()
            JSONObject(response.body).getJSONObject("message").toChatMessage()
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    suspend fun loadMessageRequests(token: String): ApiResult<List<MessageRequest>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/message-requests", token)
            response.requireSuccess()
            // Requests are read from the "requests" array; a missing array gives an empty list.
            val requests = JSONObject(response.body).optJSONArray("requests") ?: JSONArray()
            (0 until requests.length()).map { index -> requests.getJSONObject(index).toMessageRequest() }
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    suspend fun saveDatingProfile(token: String, enabled: Boolean, bio: String, lookingFor: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Sends enabled, bio and lookingFor together with PUT, so all three fields are
            // replaced at once.
            val response = request("PUT", "/seuraksi-api/v1/me/dating-profile", token, JSONObject().put("enabled", enabled).put("bio", bio).put("lookingFor", lookingFor).toString())
            response.requireSuccess()
            // The explicit Unit makes the block's value Unit, so onSuccess wraps Unit.
            Unit
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    suspend fun loadMyDatingProfile(token: String): ApiResult<DatingSettings> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/dating-profile", token)
            response.requireSuccess()
            // The profile object is required. Inside it, a missing enabled reads as false and
            // missing bio or lookingFor read as empty strings.
            JSONObject(response.body).getJSONObject("profile").let {
                DatingSettings(it.optBoolean("enabled"), it.optString("bio"), it.optString("lookingFor"))
            }
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    suspend fun loadDatingDiscovery(token: String, cursor: String? = null): ApiResult<CursorPage<DatingProfile>> = withContext(Dispatchers.IO) {
        runCatching {
            val path = pagedPath("/seuraksi-api/v1/dating/discovery", cursor)
            val response = request("GET", path, token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            val profiles = root.optJSONArray("profiles") ?: JSONArray()
            // A missing or blank nextCursor becomes null, which marks the last page.
            CursorPage((0 until profiles.length()).map { index -> profiles.getJSONObject(index).toDatingProfile() }, root.optString("nextCursor").ifBlank { null })
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    // Message request and friend request operations, each run on the IO dispatcher.
    // Any failure is turned into an ApiResult.Error carrying a user-facing message.
    suspend fun createMessageRequest(token: String, userId: String, intro: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // The server field names are toUserId and introText, not the parameter names.
                val body = JSONObject().put("toUserId", userId).put("introText", intro).toString()
                request("POST", "/seuraksi-api/v1/message-requests", token, body).requireSuccess()
                ApiResult.Success(Unit)
            } catch (t: Throwable) {
                ApiResult.Error(userMessage(t))
            }
        }

    suspend fun decideMessageRequest(token: String, requestId: String, accept: Boolean): ApiResult<String> =
        withContext(Dispatchers.IO) {
            try {
                // Sends the decision as "accept" or "reject" with PATCH to the request's path.
                val body = JSONObject().put("decision", if (accept) "accept" else "reject").toString()
                val response = request("PATCH", "/seuraksi-api/v1/message-requests/$requestId", token, body)
                response.requireSuccess()
                val json = JSONObject(response.body)
                // A reply with a user key yields an empty string. Otherwise the result is the
                // conversation id, or an empty string when the conversation object or its id is
                // missing or blank. For example, {"conversation":{"id":"c7"}} gives "c7".
                if (json.has("user")) ApiResult.Success("")
                else {
                    val conversationId = json.optJSONObject("conversation")?.optString("id")?.ifBlank { null }.orEmpty()
                    ApiResult.Success(conversationId)
                }
            } catch (t: Throwable) {
                ApiResult.Error(userMessage(t))
            }
        }

    suspend fun deleteMessage(token: String, conversationId: String, messageId: String, forEveryone: Boolean): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // forEveryone picks the scope query value "everyone" and false picks "me". The
                // query is written directly into the path, and the DELETE sends no body.
                val scope = if (forEveryone) "everyone" else "me"
                request(
                    "DELETE",
                    "/seuraksi-api/v1/conversations/$conversationId/messages/$messageId?scope=$scope",
                    token,
                ).requireSuccess()
                ApiResult.Success(Unit)
            } catch (t: Throwable) {
                ApiResult.Error(userMessage(t))
            }
        }

    /**
     * The reply's request object is required and parsed into the returned FriendRequest.
     */
    suspend fun requestFriend(token: String, toUserId: String): ApiResult<FriendRequest> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().put("toUserId", toUserId).toString()
            val response = request("POST", "/seuraksi-api/v1/friends/requests", token, body)
            response.requireSuccess()
            ApiResult.Success(JSONObject(response.body).getJSONObject("request").toFriendRequest())
        } catch (t: Throwable) {
            ApiResult.Error(userMessage(t))
        }
    }

    suspend fun loadFriendRequests(token: String, cursor: String? = null): ApiResult<CursorPage<FriendRequest>> =
        withContext(Dispatchers.IO) {
            try {
                val response = request("GET", pagedPath("/seuraksi-api/v1/friends/requests", cursor), token)
                response.requireSuccess()
                val json = JSONObject(response.body)
                val array = json.optJSONArray("requests") ?: JSONArray()
                // The list is created with the array's length as its capacity, since every entry
                // is added.
                val items = buildList(array.length()) {
                    for (i in 0 until array.length()) {
                        add(array.getJSONObject(i).toFriendRequest())
                    }
                }
                // A missing or blank nextCursor becomes null, which marks the last page.
                val nextCursor = json.optString("nextCursor").ifBlank { null }
                ApiResult.Success(CursorPage(items, nextCursor))
            } catch (t: Throwable) {
                ApiResult.Error(userMessage(t))
            }
        }

    suspend fun acceptFriendRequest(token: String, requestId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // Accepts a friend request with a POST carrying an empty JSON object.
            request("POST", "/seuraksi-api/v1/friends/requests/$requestId/accept", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (t: Throwable) {
            ApiResult.Error(userMessage(t))
        }
    }

    suspend fun rejectFriendRequest(token: String, requestId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("POST", "/seuraksi-api/v1/friends/requests/$requestId/reject", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (t: Throwable) {
            ApiResult.Error(userMessage(t))
        }
    }

    // Friend, block and feedback calls, each run on the IO dispatcher and returning an ApiResult.
    // Any failure, including a non-success response, becomes an ApiResult.Error with a user-facing message.
    suspend fun loadFriends(token: String, cursor: String? = null): ApiResult<CursorPage<Friend>> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Loads one page of friends; a null cursor asks for the first page.
                val path = pagedPath("/seuraksi-api/v1/friends", cursor)
                val response = request("GET", path, token)
                response.requireSuccess()
                val body = JSONObject(response.body)
                val array = body.optJSONArray("friends") ?: JSONArray()
                val page = CursorPage(
                    items = (0 until array.length()).map { index -> array.getJSONObject(index).toFriend() },
                    nextCursor = body.optString("nextCursor").ifBlank { null },
                )
                ApiResult.Success(page)
            }.getOrElse { error -> ApiResult.Error(error.userMessage()) }
        }

    suspend fun loadBlocks(token: String): ApiResult<List<BlockedUser>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("GET", "/seuraksi-api/v1/blocks", token)
                response.requireSuccess()
                // A reply without a blocks array gives an empty list.
                val array = JSONObject(response.body).optJSONArray("blocks") ?: JSONArray()
                ApiResult.Success((0 until array.length()).map { index -> array.getJSONObject(index).toBlockedUser() })
            }.getOrElse { error -> ApiResult.Error(error.userMessage()) }
        }

    suspend fun blockUser(token: String, userId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Blocking uses POST and unblocking uses DELETE on the same path. Both send an
                // empty JSON object as the body.
                val response = request("POST", "/seuraksi-api/v1/blocks/$userId", token, "{}")
                response.requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { error -> ApiResult.Error(error.userMessage()) }
        }

    suspend fun unblockUser(token: String, userId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("DELETE", "/seuraksi-api/v1/blocks/$userId", token, "{}")
                response.requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { error -> ApiResult.Error(error.userMessage()) }
        }

    suspend fun sendFeedback(
        token: String,
        activityId: String,
        toUserId: String,
        rating: Int,
        note: String?,
    ): ApiResult<MeetingFeedback> = withContext(Dispatchers.IO) {
        // rating is sent as given, with no range check here. A null note makes put remove the key,
        // so the feedback goes out without a note field.
        runCatching {
            val response = request(
                "POST",
                "/seuraksi-api/v1/activities/$activityId/feedback",
                token,
                JSONObject()
                    .put("toUserId", toUserId)
                    .put("rating", rating)
                    .put("note", note)
                    .toString(),
            )
            response.requireSuccess()
            ApiResult.Success(JSONObject(response.body).getJSONObject("feedback").toMeetingFeedback())
        }.getOrElse { error -> ApiResult.Error(error.userMessage()) }
    }

    suspend fun loadMyFeedback(token: String, cursor: String? = null): ApiResult<CursorPage<MeetingFeedback>> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Loads one page of feedback; a missing or blank nextCursor becomes null.
                val response = request("GET", pagedPath("/seuraksi-api/v1/me/feedback", cursor), token)
                response.requireSuccess()
                val json = JSONObject(response.body)
                val rows = json.optJSONArray("feedback") ?: JSONArray()
                ApiResult.Success(
                    CursorPage(
                        items = (0 until rows.length()).map { rows.getJSONObject(it).toMeetingFeedback() },
                        nextCursor = json.optString("nextCursor").ifBlank { null }
                    )
                )
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /** GET /me/no-shows */
    suspend fun loadNoShows(token: String, cursor: String? = null): ApiResult<CursorPage<NoShow>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("GET", pagedPath("/seuraksi-api/v1/me/no-shows", cursor), token)
                response.requireSuccess()
                val json = JSONObject(response.body)
                // No-show rows are read from the "noShows" array; a missing array gives an empty
                // list.
                val rows = json.optJSONArray("noShows") ?: JSONArray()
                ApiResult.Success(
                    CursorPage(
                        items = (0 until rows.length()).map { rows.getJSONObject(it).toNoShow() },
                        nextCursor = json.optString("nextCursor").ifBlank { null }
                    )
                )
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /** POST /activities/:id/no-show/:userId */
    suspend fun reportNoShow(
        token: String, activityId: String, userId: String, reason: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The reason goes in the JSON body; the activity and user ids go in the path.
            request(
                "POST", "/seuraksi-api/v1/activities/$activityId/no-show/$userId", token,
                JSONObject().put("reason", reason).toString()
            ).requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /** POST /no-shows/:id/confirm */
    suspend fun confirmNoShow(token: String, reportId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                request("POST", "/seuraksi-api/v1/no-shows/$reportId/confirm", token, "{}").requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /** POST /no-shows/:id/dispute */
    suspend fun disputeNoShow(token: String, reportId: String, statement: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The statement goes in the JSON body; the report id goes in the path.
                request(
                    "POST", "/seuraksi-api/v1/no-shows/$reportId/dispute", token,
                    JSONObject().put("statement", statement).toString()
                ).requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /** POST /reports — files a report on the given target. */
    suspend fun createReport(
        token: String,
        targetType: String,
        targetId: String,
        reason: String,
        details: String
    ): ApiResult<Report> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("targetType", targetType)
                .put("targetId", targetId)
                .put("reason", reason)
                .put("details", details)
                .toString()
            val response = request("POST", "/seuraksi-api/v1/reports", token, body)
            response.requireSuccess()
            // The reply's report object is required and parsed into the returned Report.
            ApiResult.Success(JSONObject(response.body).getJSONObject("report").toReport())
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /** GET /reports/me — the signed-in member's own filed reports. */
    suspend fun loadMyReports(token: String, cursor: String? = null): ApiResult<CursorPage<Report>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val path = pagedPath("/seuraksi-api/v1/reports/me", cursor)
                val response = request("GET", path, token)
                response.requireSuccess()
                val json = JSONObject(response.body)
                val items = json.optJSONArray("reports") ?: JSONArray()
                val reports = buildList {
                    for (i in 0 until items.length()) add(items.getJSONObject(i).toReport())
                }
                ApiResult.Success(
                    CursorPage(reports, json.optString("nextCursor").ifBlank { null })
                )
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    // ---- Admin report triage ----

    /** GET /admin/reports — the moderation queue. */
    suspend fun loadAdminReports(
        token: String,
        cursor: String? = null
    ): ApiResult<CursorPage<Report>> = withContext(Dispatchers.IO) {
        runCatching {
            // Loads one page of the queue; a null cursor asks for the first page. A missing or
            // blank nextCursor becomes null.
            val path = pagedPath("/seuraksi-api/v1/admin/reports", cursor)
            val response = request("GET", path, token)
            response.requireSuccess()
            val json = JSONObject(response.body)
            val items = json.optJSONArray("reports") ?: JSONArray()
            val reports = buildList {
                for (i in 0 until items.length()) add(items.getJSONObject(i).toReport())
            }
            ApiResult.Success(CursorPage(reports, json.optString("nextCursor").ifBlank { null }))
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /** POST /admin/reports/{id}/assign — assign a report to the current admin. */
    suspend fun assignReport(token: String, reportId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response =
                    request("POST", "/seuraksi-api/v1/admin/reports/$reportId/assign", token, "{}")
                response.requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /**
     * POST /admin/reports/{id}/resolve — close a report with the action «none».
     */
    suspend fun resolveReport(
        token: String,
        reportId: String,
        resolution: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The resolution text is sent as given.
            val body = JSONObject()
                .put("resolution", resolution)
                .put("action", "none")
                .toString()
            val response =
                request("POST", "/seuraksi-api/v1/admin/reports/$reportId/resolve", token, body)
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /**
     * Keeps the raw export body and adds a few counts from it. exportedAt is required. profile
     * counts as present only when the key exists and is not JSON null, and a missing array counts
     * as 0. For example, {"exportedAt":"t","profile":null,"interests":["a","b"]} gives false, 2,
     * 0, 0, 0.
     */
    suspend fun exportAccountData(
        token: String,
    ): ApiResult<AccountExport> = withContext(Dispatchers.IO) {
        try {
            val response = request(
                method = "GET",
                path = "/seuraksi-api/v1/me/export",
                token = token,
            )
            response.requireSuccess()
            val json = JSONObject(response.body)
            ApiResult.Success(
                AccountExport(
                    response.body,
                    json.getString("exportedAt"),
                    !json.isNull("profile"),
                    json.optJSONArray("interests")?.length() ?: 0,
                    json.optJSONArray("activities")?.length() ?: 0,
                    json.optJSONArray("groups")?.length() ?: 0,
                    json.optJSONArray("messages")?.length() ?: 0,
                )
            )
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }

    /**
     * The DELETE carries a JSON body with a fixed confirmation value.
     */
    suspend fun deleteAccount(
        token: String,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request(
                method = "DELETE",
                path = "/seuraksi-api/v1/me",
                token = token,
                body = JSONObject().put("confirmation", "POISTA").toString(),
            ).requireSuccess()
            ApiResult.Success(Unit)
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }

    /**
     * Logging out sends the current token. A 401 here still goes through the refresh path in
     * request before the result is returned.
     */
    suspend fun logout(
        token: String,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request(
                method = "POST",
                path = "/seuraksi-api/v1/auth/logout",
                token = token,
                body = "{}",
            ).requireSuccess()
            ApiResult.Success(Unit)
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }

    /**
     * All calls go through here. Network and I/O exceptions from requestRaw are not caught and
     * propagate to the caller's runCatching or try. At most one refresh and one retry happen per
     * call.
     */
    internal suspend fun request(
        method: String,
        path: String,
        token: String? = null,
        body: String? = null,
    ): ApiResponse {
        val response = requestRaw(method, path, token, body)
        // Returns at once unless the status is 401 and the call carried a token. Public calls such
        // as checkBackend and refreshSession therefore never refresh.
        if (response.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED || token == null) return response

        // With no provider, or with no stored refresh token, the original 401 response is
        // returned.
        val refreshToken = refreshTokenProvider?.invoke() ?: return response
        // The block yields the refresh token now in effect, or null when the refresh failed. A
        // null result makes the elvis operator return the original 401.
        refreshMutex.withLock {
            // Jos toinen kutsu ehti jo vaihtaa refresh-tokenin, istuntoa ei uusita uudelleen.
            if (refreshTokenProvider?.invoke() != refreshToken) {
                // Another caller already rotated the session, so the current refresh token is
                // reused. If it has become null, the original 401 is returned.
                refreshTokenProvider?.invoke()
            } else {
                // refreshSession runs while the lock is held. It sends no token, so it cannot
                // re-enter this refresh path and block on the non-reentrant mutex.
                when (val refreshed = refreshSession(refreshToken)) {
                    is ApiResult.Success -> {
                        // The handler must run before accessTokenProvider is read below. Otherwise
                        // the retry would use the old access token.
                        refreshedSessionHandler?.invoke(refreshed.value)
                        refreshed.value.refreshToken
                    }
                    is ApiResult.Error -> null
                }
            }
        } ?: return response
        // The retry token comes from the provider, not from the refreshed session. This also
        // covers the case where another caller did the refresh.
        val nextToken = accessTokenProvider?.invoke() ?: return response
        // The retry goes straight to requestRaw, so a second 401 is returned as is instead of
        // looping.
        return requestRaw(method, path, nextToken, body)
    }

    /**
     * Opens one HttpURLConnection per call and always returns an ApiResponse with the status,
     * whatever it is. Checking whether the status means success is left to the callers.
     */
    private fun requestRaw(
        method: String,
        path: String,
        token: String? = null,
        body: String? = null,
    ): ApiResponse {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // The connect and read timeouts are each 8000 ms. A timeout throws, and the caller turns
        // that into an error result.
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.setRequestProperty("Accept", "application/json")
        // A fresh UUID is sent as X-Request-Id, so every attempt, including a retry after refresh,
        // has its own id.
        val clientRequestId = UUID.randomUUID().toString()
        connection.setRequestProperty("X-Request-Id", clientRequestId)
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }
        // The body is written before responseCode is read, because reading the status sends the
        // request. A null body leaves doOutput false, which GET calls need.
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            OutputStreamWriter(connection.outputStream).use { writer -> writer.write(body) }
        }

        return try {
            val status = connection.responseCode
            // A 2xx status is read from inputStream and anything else from errorStream.
            // errorStream can be null, for example when there is no error body.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            // A null stream becomes an empty body, so callers always get a non-null string.
            val responseBody = stream?.bufferedText().orEmpty()
            ApiResponse(
                statusCode = status,
                body = responseBody,
                requestId = connection.getHeaderField("X-Request-Id") ?: clientRequestId,
            )
        } finally {
            // The connection is disconnected only after the body has been read, on success and on
            // failure alike.
            connection.disconnect()
        }
    }
}
