package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SeuraksiApi {
    suspend fun loadNotificationPreferences(token: String): ApiResult<NotificationPreferences> =
        withContext(Dispatchers.IO) {
            // Any throwable here, including a non-success status from requireSuccess or malformed
            // JSON, becomes ApiResult.Error with its userMessage(), so callers never see an
            // exception.
            runCatching {
                val response = request("GET", "/seuraksi-api/v1/me/notification-preferences", token)
                response.requireSuccess()
                // A missing "preferences" object throws and yields Error, while a missing flag
                // inside it falls back to true, so an absent key means enabled.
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
            // All six flags are sent on every save, not only the changed ones.
            request("PUT", "/seuraksi-api/v1/me/notification-preferences", token, body).requireSuccess()
        }.fold({ ApiResult.Success(Unit) }, { ApiResult.Error(it.userMessage()) })
    }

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

    suspend fun loadPublicProfile(token: String, userId: String): ApiResult<PublicProfile> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("GET", "/seuraksi-api/v1/users/$userId", token)
                response.requireSuccess()
                // A missing "profile" object or "userId" throws and yields Error; the other fields
                // are optional.
                val item = JSONObject(response.body).getJSONObject("profile")
                // Absent arrays become empty lists instead of failing the whole profile.
                val interests = item.optJSONArray("interests") ?: JSONArray()
                val photos = item.optJSONArray("photos") ?: JSONArray()
                // optString returns "" for missing keys, so the takeIf maps both missing and blank
                // text to null.
                PublicProfile(
                    userId = item.getString("userId"),
                    displayName = item.optString("displayName").takeIf { it.isNotBlank() },
                    bio = item.optString("bio").takeIf { it.isNotBlank() },
                    city = item.optString("city").takeIf { it.isNotBlank() },
                    presenceStatus = item.optString("presenceStatus", "hidden"),
                    interests = List(interests.length()) { interests.getString(it) },
                    // Photo URLs from the server are resolved against the API base URL
                    photos = List(photos.length()) {
                        // copy keeps every other photo field and swaps only the url.
                        val photo = photos.getJSONObject(it).toProfilePhoto()
                        photo.copy(url = resolveApiUrl(baseUrl, photo.url))
                    },
                )
            }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
        }

    suspend fun touchPresence(token: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        // The POST carries an empty JSON object as its body.
        runCatching { request("POST", "/seuraksi-api/v1/me/presence", token, "{}").requireSuccess() }
            .fold({ ApiResult.Success(Unit) }, { ApiResult.Error(it.userMessage()) })
    }

}
