package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each call switches to Dispatchers.IO and returns failures as ApiResult.Error instead of throwing
 * them to the caller.
 */
class SeuraksiApi {
    suspend fun acceptVoicePermission(token: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        // Whatever this block throws becomes ApiResult.Error carrying userMessage().
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/voice/permissions/$userId/accept", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun revokeVoicePermission(token: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("DELETE", "/seuraksi-api/v1/voice/permissions/$userId", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun sendVoiceSignal(token: String, recipientUserId: String, kind: String, payload: JSONObject): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // payload is nested as a JSON object rather than a string, so it keeps its structure
            // inside the body.
            val body = JSONObject()
                .put("recipientUserId", recipientUserId)
                .put("kind", kind)
                .put("payload", payload)
                .toString()
            val response = request("POST", "/seuraksi-api/v1/voice/signals", token, body)
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun loadVoiceSignals(token: String): ApiResult<List<VoiceSignal>> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("GET", "/seuraksi-api/v1/voice/signals", token)
            response.requireSuccess()
            val json = JSONObject(response.body)
            // A response without a signals array gives an empty list, not an error.
            val array = json.optJSONArray("signals") ?: JSONArray()
            // If any element is not a JSON object, getJSONObject throws and the whole load fails;
            // no partial list is returned.
            val signals = (0 until array.length()).map { index -> array.getJSONObject(index).toVoiceSignal() }
            ApiResult.Success(signals)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun acknowledgeVoiceSignal(token: String, signalId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("DELETE", "/seuraksi-api/v1/voice/signals/$signalId", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

    suspend fun joinActivity(token: String, activityId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request("POST", "/seuraksi-api/v1/activities/$activityId/join", token, "{}")
            response.requireSuccess()
            ApiResult.Success(Unit)
        }.getOrElse { ApiResult.Error(it.userMessage()) }
    }

}
