package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Suspending calls that vote on and lock activity times, open conversations, and load pages of
// conversations and messages, each run on the IO dispatcher and returning an ApiResult.
class SeuraksiApi {

    suspend fun voteActivityTime(token: String, activityId: String, optionId: String, vote: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val path = "/seuraksi-api/v1/activities/$activityId/time-options/$optionId/vote"
            val body = JSONObject().put("vote", vote).toString()
            request("PUT", path, token, body).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            // Every thrown failure, from the request or from parsing, ends up as an Error carrying
            // its user message.
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun lockActivityTime(token: String, activityId: String, optionId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val path = "/seuraksi-api/v1/activities/$activityId/time-options/$optionId/lock"
            // The lock request carries no fields, so an empty JSON object is sent as the body.
            request("POST", path, token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun openConversation(token: String, subjectType: String, subjectId: String): ApiResult<Conversation> = withContext(Dispatchers.IO) {
        try {
            val path = "/seuraksi-api/v1/conversations/$subjectType/$subjectId"
            val response = request("POST", path, token, "{}")
            response.requireSuccess()
            // A body without a "conversation" object throws here and is returned as an Error.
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
            // A missing "conversations" array yields an empty page rather than an error.
            val array = json.optJSONArray("conversations") ?: JSONArray()
            // getJSONObject throws on any element that is not an object, so one bad entry fails
            // the whole page.
            val conversations = List(array.length()) { array.getJSONObject(it).toConversation() }
            ApiResult.Success(ConversationPage(conversations, json.cursor()))
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun loadMessages(token: String, conversationId: String, cursor: String? = null): ApiResult<MessagePage> = withContext(Dispatchers.IO) {
        try {
            val path = pagedPath("/seuraksi-api/v1/conversations/$conversationId/messages", cursor)
            val response = request("GET", path, token)
            response.requireSuccess()
            val json = JSONObject(response.body)
            // A missing "messages" array yields an empty page rather than an error.
            val array = json.optJSONArray("messages") ?: JSONArray()
            // Each message's imageUrl is rebuilt from its imageId under baseUrl; a message with no
            // imageId gets a null imageUrl.
            val messages = List(array.length()) { array.getJSONObject(it).toChatMessage() }
                .map { message -> message.copy(imageUrl = message.imageId?.let { "$baseUrl/seuraksi-api/v1/media/messages/$it" }) }
            ApiResult.Success(MessagePage(messages, json.cursor()))
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

}
