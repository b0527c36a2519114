/*
 * Closes an activity by POSTing to its completed or cancelled endpoint, chosen by the completed
 * flag, and wraps success or a user-facing error message in ApiResult.
 */
package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeuraksiApi.finishActivity(completed: Boolean, activityId: String, token: String): ApiResult<Unit> {
    return withContext(Dispatchers.IO) {
        try {
            val suffix = if (completed) "completed" else "cancelled"
            request("POST", "/seuraksi-api/v1/activities/$activityId/$suffix", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }
}
