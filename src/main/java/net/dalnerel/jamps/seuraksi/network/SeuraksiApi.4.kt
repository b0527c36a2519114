package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SeuraksiApi {

    // Presence settings, privacy settings and photo list calls, each run on the IO
    // dispatcher and returning an ApiResult.
    suspend fun loadPresenceSettings(token: String): ApiResult<Boolean> = withContext(Dispatchers.IO) {
        // Any exception here, including a JSON parse failure, becomes an Error built from
        // userMessage().
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/presence-settings", token)
            response.requireSuccess()
            // A missing or non-boolean "showOnlineStatus" counts as true, so the user shows as
            // online by default.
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
            // The PUT response body is not read; only requireSuccess decides the result.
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
            // The "settings" object is required and its absence turns into an Error. Each field
            // inside it falls back to its own default instead.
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

            // A missing or non-array "photos" field gives an empty list, not an error.
            val photos = JSONObject(response.body).optJSONArray("photos") ?: JSONArray()
            buildList {
                for (index in 0 until photos.length()) {
                    // One entry that is not an object throws and fails the whole list, not just
                    // that photo.
                    val photo = photos.getJSONObject(index).toProfilePhoto()
                    // The photo URL from the body is resolved against baseUrl before it is
                    // returned.
                    add(photo.copy(url = resolveApiUrl(baseUrl, photo.url)))
                }
            }
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { ApiResult.Error(it.userMessage()) }
        )
    }

}
