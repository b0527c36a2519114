/*
 * Sends an accept or reject decision for an activity join request as a POST with an empty JSON
 * body, and wraps the outcome in ApiResult.
 */
package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeuraksiApi.decideActivityJoinRequest(accept: Boolean, activityId: String, requestId: String, token: String): ApiResult<Unit> {
    return withContext(Dispatchers.IO) {
        // The decision becomes the last path segment, so accept=true with request r1 posts to
        // .../join-requests/r1/accept.
        val decision = if (accept) "accept" else "reject"
        try {
            request("POST", "/seuraksi-api/v1/activities/$activityId/join-requests/$requestId/$decision", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }
}
