package net.dalnerel.jamps.seuraksi.network

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// This file is an excerpt of the SeuraksiApi class. It holds the suspend calls that send a chat
// message, load message requests, load and save the dating profile, and page through dating
// discovery. Each call runs on the IO dispatcher and turns its outcome into an ApiResult.
//
// Members used here but declared in other parts of the class:
//   private fun pagedPath(path: String, cursor: String?): String
//   suspend fun request(method: String, path: String, token: String, body: String? = null): ApiResponse
class SeuraksiApi {

    suspend fun sendMessage(token: String, conversationId: String, body: String, imageMimeType: String, imageBytes: ByteArray?): ApiResult<ChatMessage> = withContext(Dispatchers.IO) {
        // A failed requireSuccess or a JSON parse error both end in ApiResult.Error through
        // userMessage().
        runCatching {
            // A null imageBytes makes put() drop the imageDataBase64 key, so a text-only message
            // omits it. NO_WRAP keeps the Base64 on one line with no newlines.
            val response = request("POST", "/seuraksi-api/v1/conversations/$conversationId/messages", token, JSONObject().put("body", body).put("imageMimeType", imageMimeType).put("imageDataBase64", imageBytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }).toString())
            response.requireSuccess()
            JSONObject(response.body).getJSONObject("message").toChatMessage()
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    suspend fun loadMessageRequests(token: String): ApiResult<List<MessageRequest>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/message-requests", token)
            response.requireSuccess()
            // A missing requests array yields an empty list, not an error.
            val requests = JSONObject(response.body).optJSONArray("requests") ?: JSONArray()
            (0 until requests.length()).map { index -> requests.getJSONObject(index).toMessageRequest() }
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    suspend fun saveDatingProfile(token: String, enabled: Boolean, bio: String, lookingFor: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("PUT", "/seuraksi-api/v1/me/dating-profile", token, JSONObject().put("enabled", enabled).put("bio", bio).put("lookingFor", lookingFor).toString())
            response.requireSuccess()
            Unit
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

    suspend fun loadMyDatingProfile(token: String): ApiResult<DatingSettings> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/dating-profile", token)
            response.requireSuccess()
            // getJSONObject throws when profile is absent, and runCatching turns that into
            // ApiResult.Error.
            JSONObject(response.body).getJSONObject("profile").let {
                // Missing fields default to false and "", so a partial profile still loads.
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
            // A missing profiles array yields an empty page, not an error.
            val profiles = root.optJSONArray("profiles") ?: JSONArray()
            // optString gives "" when nextCursor is absent, and ifBlank turns that into null, so a
            // null cursor marks the last page.
            CursorPage((0 until profiles.length()).map { index -> profiles.getJSONObject(index).toDatingProfile() }, root.optString("nextCursor").ifBlank { null })
        }.fold(onSuccess = { ApiResult.Success(it) }, onFailure = { ApiResult.Error(it.userMessage()) })
    }

}
