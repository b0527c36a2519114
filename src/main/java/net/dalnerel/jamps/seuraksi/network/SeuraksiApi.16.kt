package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each call switches to Dispatchers.IO and wraps its work in runCatching, so anything thrown
 * inside comes back as ApiResult.Error with it.userMessage().
 */
class SeuraksiApi {

    /** POST /reports — files a report on the given target. */
    suspend fun createReport(
        token: String,
        targetType: String,
        targetId: String,
        reason: String,
        details: String
    ): ApiResult<Report> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("targetType", targetType)
                .put("targetId", targetId)
                .put("reason", reason)
                .put("details", details)
                .toString()
            val response = request("POST", "/seuraksi-api/v1/reports", token, body)
            response.requireSuccess()
            // getJSONObject throws when "report" is absent, so a success response without it still
            // yields ApiResult.Error.
            ApiResult.Success(toReport(JSONObject(response.body).getJSONObject("report")))
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /** GET /reports/me — the signed-in member's own filed reports. */
    suspend fun loadMyReports(token: String, cursor: String? = null): ApiResult<CursorPage<Report>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val path = pagedPath("/seuraksi-api/v1/reports/me", cursor)
                val response = request("GET", path, token)
                response.requireSuccess()
                val json = JSONObject(response.body)
                // A missing "reports" array is read as an empty page rather than a failure.
                val items = json.optJSONArray("reports") ?: JSONArray()
                val reports = buildList {
                    for (i in 0 until items.length()) add(toReport(items.getJSONObject(i)))
                }
                // optString gives "" for an absent key, so a missing or blank nextCursor becomes
                // null and marks the last page.
                ApiResult.Success(
                    CursorPage(reports, json.optString("nextCursor").ifBlank { null })
                )
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    // ---- Admin report triage ----

    /** GET /admin/reports — the moderation queue. */
    suspend fun loadAdminReports(
        token: String,
        cursor: String? = null
    ): ApiResult<CursorPage<Report>> = withContext(Dispatchers.IO) {
        runCatching {
            val path = pagedPath("/seuraksi-api/v1/admin/reports", cursor)
            val response = request("GET", path, token)
            // Runs before the body is parsed, so an exception it throws skips parsing entirely.
            response.requireSuccess()
            val json = JSONObject(response.body)
            val items = json.optJSONArray("reports") ?: JSONArray()
            val reports = buildList {
                for (i in 0 until items.length()) add(toReport(items.getJSONObject(i)))
            }
            ApiResult.Success(CursorPage(reports, json.optString("nextCursor").ifBlank { null }))
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    /** POST /admin/reports/{id}/assign — assign a report to the current admin. */
    suspend fun assignReport(token: String, reportId: String): ApiResult<Unit> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The endpoint takes no fields, so an empty JSON object is sent as the body.
                val response =
                    request("POST", "/seuraksi-api/v1/admin/reports/$reportId/assign", token, "{}")
                response.requireSuccess()
                ApiResult.Success(Unit)
            }.getOrElse { ApiResult.Error(it.userMessage()) }
        }

    /**
     * POST /admin/reports/{id}/resolve — close a report with the action «none».
     */
    suspend fun resolveReport(
        token: String,
        reportId: String,
        resolution: String
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject()
                .put("resolution", resolution)
                .put("action", "none")
                .toString()
            val response =
                request("POST", "/seuraksi-api/v1/admin/reports/$reportId/resolve", token, body)
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

}
