package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Friend, block and feedback calls, each run on the IO dispatcher and returning an ApiResult.
// Any failure, including a non-success response, becomes an ApiResult.Error with a user-facing message.
class SeuraksiApi {
    suspend fun loadFriends(token: String, cursor: String?): ApiResult<CursorPage<Friend>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val path = pagedPath("/seuraksi-api/v1/friends", cursor)
                val response = request("GET", path, token)
                // Checked before parsing, so the body of a failed response is never read as data.
                response.requireSuccess()
                val body = JSONObject(response.body)
                // A body without a "friends" array yields an empty page, not an Error.
                val array = body.optJSONArray("friends") ?: JSONArray()
                // A blank or absent "nextCursor" becomes null, which marks this as the last page.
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
                // A missing "blocks" array gives an empty list rather than an Error.
                val array = JSONObject(response.body).optJSONArray("blocks") ?: JSONArray()
                ApiResult.Success((0 until array.length()).map { index -> array.getJSONObject(index).toBlockedUser() })
            }.getOrElse { error -> ApiResult.Error(error.userMessage()) }
        }

    suspend fun blockUser(token: String, userId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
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
            // Unlike the list calls, a response without a "feedback" object throws here, so it
            // comes back as an Error rather than an empty result.
            ApiResult.Success(JSONObject(response.body).getJSONObject("feedback").toMeetingFeedback())
        }.getOrElse { error -> ApiResult.Error(error.userMessage()) }
    }
}
