package net.dalnerel.jamps.seuraksi.network

import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// This file shows part 5 of 17 of the SeuraksiApi class. It holds the suspending calls that
// upload and delete a profile photo and load the home and discovery snapshots, each
// running its request on the IO dispatcher and turning failures into an ApiResult.
// Members used here but declared in other parts of the class:
//   val baseUrl: String
//   private fun pagedPath(path: String, cursor: String?): String
//   suspend fun request(method: String, path: String, token: String, body: String? = null): ApiResponse
class SeuraksiApi {

    suspend fun uploadProfilePhoto(token: String, mimeType: String, bytes: ByteArray): ApiResult<ProfilePhoto> = withContext(Dispatchers.IO) {
        // Any throw here, including a failed status from requireSuccess or malformed JSON, becomes
        // an ApiResult.Error carrying userMessage() instead of propagating.
        runCatching {
            val payload = JSONObject()
                .put("mimeType", mimeType)
                .put("dataBase64", Base64.encodeToString(bytes, Base64.NO_WRAP))
            val response = request("POST", "/seuraksi-api/v1/me/photos", token, payload.toString())
            response.requireSuccess()
            val photo = JSONObject(response.body).getJSONObject("photo").toProfilePhoto()
            // Callers get the url after resolveApiUrl against baseUrl, not the raw value from the
            // response.
            photo.copy(url = resolveApiUrl(baseUrl, photo.url))
        }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
    }

    suspend fun deleteProfilePhoto(token: String, photoId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("DELETE", "/seuraksi-api/v1/me/photos/$photoId", token)
            response.requireSuccess()
        }.fold({ ApiResult.Success(Unit) }, { ApiResult.Error(it.userMessage()) })
    }

    suspend fun loadHome(token: String): ApiResult<HomeSnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/home", token)
            response.requireSuccess()
            // A missing "feed" array counts as empty, so all three counts are zero rather than an
            // error.
            val feed = JSONObject(response.body).optJSONArray("feed") ?: JSONArray()
            // Items whose type is neither "activity" nor "group" count only towards feedItems. A
            // non-object element makes getJSONObject throw and fails the whole call.
            HomeSnapshot(
                feedItems = feed.length(),
                activityItems = (0 until feed.length()).count { feed.getJSONObject(it).optString("type") == "activity" },
                groupItems = (0 until feed.length()).count { feed.getJSONObject(it).optString("type") == "group" }
            )
        }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
    }

    suspend fun loadDiscovery(token: String, cursor: String? = null): ApiResult<DiscoverySnapshot> = withContext(Dispatchers.IO) {
        runCatching {
            val path = pagedPath("/seuraksi-api/v1/discovery", cursor)
            val response = request("GET", path, token)
            response.requireSuccess()
            val root = JSONObject(response.body)
            // A missing "items" array gives an empty list instead of an error.
            val items = root.optJSONArray("items") ?: JSONArray()
            DiscoverySnapshot(
                city = root.optString("city").ifBlank { null },
                items = (0 until items.length()).map { items.getJSONObject(it).toDiscoveryItem() },
                nextCursor = root.cursor()
            )
        }.fold({ ApiResult.Success(it) }, { ApiResult.Error(it.userMessage()) })
    }
}
