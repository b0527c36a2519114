package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each call runs on the IO dispatcher and returns failures from the request or from parsing as
 * ApiResult.Error built from userMessage(), instead of throwing them.
 */
class SeuraksiApi {
    /**
     * The three PUTs run in order and stop at the first failure. Writes that already succeeded
     * stay in place, so an Error can mean a partly saved profile.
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

    suspend fun loadMe(token: String): ApiResult<MeSnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me", token)
            response.requireSuccess()
            val payload = JSONObject(response.body)
            // "user" is required, and a missing one turns the whole load into an Error. "profile",
            // "interests" and "discoveryLocation" may be absent.
            val user = payload.getJSONObject("user")
            val profile = payload.optJSONObject("profile")
            val interestRows = payload.optJSONArray("interests") ?: JSONArray()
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

    suspend fun loadNotifications(token: String, cursor: String? = null): ApiResult<NotificationSnapshot> =
        withContext(Dispatchers.IO) {
            runCatching {
                // A null cursor asks for the first page.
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
}
