package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SeuraksiApi {
    /**
     * The blocking request and JSON parsing run on the IO dispatcher, and any exception thrown
     * inside runCatching is returned as ApiResult.Error instead of propagating.
     */
    suspend fun leaveActivity(token: String, activityId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Posts an empty JSON object; only the status matters, and the response body is never
            // read.
            request("POST", "/seuraksi-api/v1/activities/$activityId/leave", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    suspend fun loadActivityInvites(token: String): ApiResult<List<ActivityInvite>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/me/activity-invites", token)
            response.requireSuccess()
            // A body without an "invites" array yields an empty list rather than an error.
            val rawInvites = JSONObject(response.body).optJSONArray("invites") ?: JSONArray()
            val invites = buildList {
                for (index in 0 until rawInvites.length()) {
                    // One entry that is not an object fails the whole load, so a partial list is
                    // never returned.
                    add(rawInvites.getJSONObject(index).toActivityInvite())
                }
            }
            ApiResult.Success(invites)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    suspend fun inviteToActivity(
        token: String,
        activityId: String,
        userId: String,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // JSONObject escapes userId when building the body.
            val body = JSONObject().put("userId", userId).toString()
            request("POST", "/seuraksi-api/v1/activities/$activityId/invites", token, body).requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    suspend fun decideActivityInvite(
        token: String,
        inviteId: String,
        accept: Boolean,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // The decision only selects the path segment; both choices send the same empty body.
            val action = if (accept) "accept" else "decline"
            request("POST", "/seuraksi-api/v1/me/activity-invites/$inviteId/$action", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    suspend fun proposeActivityTime(
        token: String,
        activityId: String,
        startsAt: String,
    ): ApiResult<TimeOption> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().put("startsAt", startsAt).toString()
            val response = request("POST", "/seuraksi-api/v1/activities/$activityId/time-options", token, body)
            response.requireSuccess()
            // Unlike the list loads, a missing "option" object throws and becomes an Error.
            ApiResult.Success(JSONObject(response.body).getJSONObject("option").toTimeOption())
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }

    suspend fun loadActivityTimeOptions(
        token: String,
        activityId: String,
    ): ApiResult<List<TimeOption>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request(
                "GET",
                "/seuraksi-api/v1/activities/$activityId/time-options/results",
                token,
            )
            response.requireSuccess()
            // A missing "options" array yields an empty list.
            val rawOptions = JSONObject(response.body).optJSONArray("options") ?: JSONArray()
            val options = buildList {
                for (index in 0 until rawOptions.length()) {
                    add(rawOptions.getJSONObject(index).toTimeOption())
                }
            }
            ApiResult.Success(options)
        }.getOrElse { throwable -> ApiResult.Error(throwable.userMessage()) }
    }
}
