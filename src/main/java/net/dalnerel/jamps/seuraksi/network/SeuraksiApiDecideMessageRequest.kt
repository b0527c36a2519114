/*
 * Accepts or rejects a message request with a POST, and returns the conversation id from the
 * response, if there is one, wrapped in ApiResult.
 */
package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun SeuraksiApi.decideMessageRequest(accept: Boolean, requestId: String, token: String): ApiResult<String?> {
    return withContext(Dispatchers.IO) {
        val decision = if (accept) "accept" else "reject"
        try {
            val response = request("POST", "/seuraksi-api/v1/message-requests/$requestId/$decision", token, "{}")
            response.requireSuccess()
            // A missing or blank conversationId field becomes null, so callers get Success(null)
            // instead of an empty string.
            ApiResult.Success(JSONObject(response.body).optString("conversationId").ifBlank { null })
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }
}
