package net.dalnerel.jamps.seuraksi.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SeuraksiApi {
    companion object {
        private const val PREFIX = "/seuraksi-api/v1"
    }

    /**
     * Runs on the IO dispatcher. Anything thrown by the request or by requireSuccess comes back as
     * ApiResult.Error with the throwable's user message, so callers get a result instead of an
     * exception.
     */
    suspend fun setGroupVoiceEnabled(token: String, groupId: String, enabled: Boolean): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("PUT", "$PREFIX/groups/$groupId/voice", token, JSONObject().put("enabled", enabled).toString()).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun setGroupAdmin(token: String, groupId: String, userId: String, enabled: Boolean): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // Granting sends POST with an empty JSON object, and revoking sends DELETE with no
            // body, so one flag covers both directions.
            val method = if (enabled) "POST" else "DELETE"
            request(method, "$PREFIX/groups/$groupId/admins/$userId", token, if (enabled) "{}" else null).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun banFromGroup(token: String, groupId: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("POST", "$PREFIX/groups/$groupId/bans/$userId", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun transferGroupOwnership(token: String, groupId: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // The new owner's id goes in the body, not the path as with admins and bans.
            request("POST", "$PREFIX/groups/$groupId/transfer-ownership", token, JSONObject().put("userId", userId).toString()).requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun loadVoicePermissions(token: String): ApiResult<List<VoicePermission>> = withContext(Dispatchers.IO) {
        try {
            val response = request("GET", "$PREFIX/voice/permissions", token)
            response.requireSuccess()
            // A response without a "permissions" array yields an empty list. An element that is
            // not an object throws, and the whole call returns Error.
            val arr = JSONObject(response.body).optJSONArray("permissions") ?: JSONArray()
            ApiResult.Success((0 until arr.length()).map { toVoicePermission(arr.getJSONObject(it)) })
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

    suspend fun requestVoicePermission(token: String, userId: String): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request("POST", "$PREFIX/voice/permissions/$userId/request", token, "{}").requireSuccess()
            ApiResult.Success(Unit)
        } catch (throwable: Throwable) {
            ApiResult.Error(throwable.userMessage())
        }
    }

}
