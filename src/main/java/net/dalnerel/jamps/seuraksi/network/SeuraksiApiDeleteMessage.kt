/*
 * Deletes one message from a conversation with an HTTP DELETE to one of two endpoints, chosen by
 * forEveryone. The outcome or a user-facing error comes back as ApiResult.
 */
package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeuraksiApi.deleteMessage(
    forEveryone: Boolean,
    conversationId: String,
    messageId: String,
    token: String
): ApiResult<Unit> {
    return withContext(Dispatchers.IO) {
        // With forEveryone=true the path ends .../messages/m1/everyone; with false it ends at the
        // message id.
        val suffix = if (forEveryone) "/everyone" else ""
        try {
            request(
                "DELETE",
                "/seuraksi-api/v1/conversations/$conversationId/messages/$messageId$suffix",
                token,
                "{}"
            ).requireSuccess()
            ApiResult.Success(Unit)
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }
}
