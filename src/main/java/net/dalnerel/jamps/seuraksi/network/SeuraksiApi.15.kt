package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SeuraksiApi {

    suspend fun loadMyFeedback(token: String, cursor: String?): ApiResult<CursorPage<MeetingFeedback>> =
        withContext(Dispatchers.IO) {
            // Any throw inside, whether from the request, requireSuccess or JSON parsing, becomes
            // ApiResult.Error carrying its userMessage(), so callers never see an exception.
            runCatching {
                val response = request("GET", pagedPath("/seuraksi-api/v1/me/feedback", cursor), token)
                response.requireSuccess()
                val json = JSONObject(response.body)
                // A response without a "feedback" array gives an empty page, not an error.
                val rows = json.optJSONArray("feedback") ?: JSONArray()
                // optString yields "" for a missing or blank "nextCursor"; ifBlank turns that into
                // null, which ends paging.
                ApiResult.Success(
                    CursorPage(
                        items = (0 until rows.length()).map { rows.getJSONObject(it).toMeetingFeedback() },
                        nextCursor = json.optString("nextCursor").ifBlank { null }
                    )
                )
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /** GET /me/no-shows */
    suspend fun loadNoShows(token: String, cursor: String? = null): ApiResult<CursorPage<NoShow>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request("GET", pagedPath("/seuraksi-api/v1/me/no-shows", cursor), token)
                response.requireSuccess()
                val json = JSONObject(response.body)
                val rows = json.optJSONArray("noShows") ?: JSONArray()
                ApiResult.Success(
                    CursorPage(
                        items = (0 until rows.length()).map { rows.getJSONObject(it).toNoShow() },
                        nextCursor = json.optString("nextCursor").ifBlank { null }
                    )
                )
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /** POST /activities/:id/no-show/:userId */
    suspend fun reportNoShow(
        token: String, activityId: String, userId: String, reason: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            request(
                "POST", "/seuraksi-api/v1/activities/$activityId/no-show/$userId", token,
                JSONObject().put("reason", reason).toString()
            ).requireSuccess()
            // Only the status matters; the response body is never read.
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /** POST /no-shows/:id/confirm */
    suspend fun confirmNoShow(token: String, reportId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                // Sends an empty JSON object as the body, since confirming carries no fields.
                request("POST", "/seuraksi-api/v1/no-shows/$reportId/confirm", token, "{}").requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /** POST /no-shows/:id/dispute */
    suspend fun disputeNoShow(token: String, reportId: String, statement: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                request(
                    "POST", "/seuraksi-api/v1/no-shows/$reportId/dispute", token,
                    JSONObject().put("statement", statement).toString()
                ).requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

}
