package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Message request and friend request operations, each run on the IO dispatcher.
// Any failure is turned into an ApiResult.Error carrying a user-facing message.
// Members used here but declared elsewhere in the class:
//   private fun pagedPath(path: String, cursor: String?): String
//   suspend fun loadFriends(token: String, cursor: String? = null): ApiResult<CursorPage<Friend>>
//   suspend fun request(method: String, path: String, token: String, body: String? = null): ApiResponse
class SeuraksiApi {

    suspend fun createMessageRequest(token: String, userId: String, intro: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            try {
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
                val body = JSONObject().put("decision", if (accept) "accept" else "reject").toString()
                val response = request("PATCH", "/seuraksi-api/v1/message-requests/$requestId", token, body)
                response.requireSuccess()
                val json = JSONObject(response.body)
                // A body with a "user" key short-circuits to an empty id, so the "conversation"
                // lookup is skipped even if that key is also present.
                if (json.has("user")) ApiResult.Success("")
                else {
                    // A missing "conversation" object or a blank id yields "" rather than an
                    // error, so callers cannot tell it apart from the "user" case.
                    val conversationId = setOf("conversation")
                        .mapNotNull { key -> json.optJSONObject(key)?.optString("id")?.ifBlank { null } }
                        .firstOrNull().orEmpty()
                    ApiResult.Success(conversationId)
                }
            } catch (t: Throwable) {
                ApiResult.Error(userMessage(t))
            }
        }

    suspend fun deleteMessage(token: String, conversationId: String, messageId: String, forEveryone: Boolean): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // forEveryone=false maps to scope=me, the only other value sent.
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

    suspend fun requestFriend(token: String, toUserId: String): ApiResult<FriendRequest> = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject().put("toUserId", toUserId).toString()
            val response = request("POST", "/seuraksi-api/v1/friends/requests", token, body)
            response.requireSuccess()
            // A success response without a "request" object makes getJSONObject throw, which is
            // reported as an Error even though the server accepted the call.
            ApiResult.Success(toFriendRequest(JSONObject(response.body).getJSONObject("request")))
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
                // A missing "requests" array gives an empty page instead of a failure.
                val array = json.optJSONArray("requests") ?: JSONArray()
                // Capacity is preset to the array length, since every entry becomes exactly one
                // item.
                val items = buildList(array.length()) {
                    for (i in 0 until array.length()) {
                        add(toFriendRequest(array.getJSONObject(i)))
                    }
                }
                // A missing or blank "nextCursor" becomes null, marking this as the last page.
                val nextCursor = json.optString("nextCursor").ifBlank { null }
                ApiResult.Success(CursorPage(items, nextCursor))
            } catch (t: Throwable) {
                ApiResult.Error(userMessage(t))
            }
        }

    suspend fun acceptFriendRequest(token: String, requestId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // An empty JSON object is sent as the body even though the action is fully carried by
            // the path.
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

}
