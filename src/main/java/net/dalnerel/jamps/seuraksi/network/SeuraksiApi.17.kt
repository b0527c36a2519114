package net.dalnerel.jamps.seuraksi.network

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

class SeuraksiApi(
    private val baseUrl: String,
) {
    private var accessTokenProvider: (() -> String?)? = null
    private var refreshTokenProvider: (() -> String?)? = null
    private var refreshedSessionHandler: ((AuthSession) -> Unit)? = null
    private val refreshMutex = Mutex()

    suspend fun exportAccountData(
        token: String,
    ): ApiResult<AccountExport> = withContext(Dispatchers.IO) {
        try {
            val response = request(
                method = "GET",
                path = "/seuraksi-api/v1/me/export",
                token = token,
            )
            response.requireSuccess()
            val json = JSONObject(response.body)
            // A missing or non-array key counts as 0; a missing "exportedAt" throws and becomes an
            // error result.
            ApiResult.Success(
                AccountExport(
                    response.body,
                    json.getString("exportedAt"),
                    !json.isNull("profile"),
                    json.optJSONArray("interests")?.length() ?: 0,
                    json.optJSONArray("activities")?.length() ?: 0,
                    json.optJSONArray("groups")?.length() ?: 0,
                    json.optJSONArray("messages")?.length() ?: 0,
                )
            )
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }

    suspend fun deleteAccount(
        token: String,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request(
                method = "DELETE",
                path = "/seuraksi-api/v1/me",
                token = token,
                body = JSONObject().put("confirmation", "POISTA").toString(),
            ).requireSuccess()
            ApiResult.Success(Unit)
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }

    suspend fun logout(
        token: String,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            request(
                method = "POST",
                path = "/seuraksi-api/v1/auth/logout",
                token = token,
                body = "{}",
            ).requireSuccess()
            ApiResult.Success(Unit)
        } catch (error: Throwable) {
            ApiResult.Error(userMessage(error))
        }
    }

    private suspend fun request(
        method: String,
        path: String,
        token: String? = null,
        body: String? = null,
    ): ApiResponse {
        val response = requestRaw(method, path, token, body)
        // Only a 401 on a call that carried a token triggers a refresh; anonymous calls and every
        // other status are returned unchanged.
        if (response.statusCode != HttpURLConnection.HTTP_UNAUTHORIZED || token == null) return response

        // This refresh token is read before taking the lock so it can be compared inside it.
        val refreshToken = refreshTokenProvider?.invoke() ?: return response
        val nextRefreshToken = refreshMutex.withLock {
            // Jos toinen kutsu ehti jo vaihtaa refresh-tokenin, istuntoa ei uusita uudelleen.
            if (refreshTokenProvider?.invoke() != refreshToken) {
                refreshTokenProvider?.invoke()
            } else {
                when (val refreshed = refreshSession(refreshToken)) {
                    is ApiResult.Success -> {
                        refreshedSessionHandler?.invoke(refreshed.value)
                        refreshed.value.refreshToken
                    }
                    is ApiResult.Error -> null
                }
            }
        } ?: return response
        // The retry reads the access token from the provider again, so the handler above must
        // already have stored the new session.
        val nextToken = accessTokenProvider?.invoke() ?: return response
        // The retry goes through requestRaw, so a second 401 is returned as-is instead of
        // refreshing again.
        return requestRaw(method, path, nextToken, body)
    }

    private fun requestRaw(
        method: String,
        path: String,
        token: String? = null,
        body: String? = null,
    ): ApiResponse {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Both timeouts are in milliseconds and apply separately, so one call can wait up to 16 s.
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        connection.setRequestProperty("Accept", "application/json")
        val clientRequestId = UUID.randomUUID().toString()
        connection.setRequestProperty("X-Request-Id", clientRequestId)
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer $token")
        }
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            OutputStreamWriter(connection.outputStream).use { writer -> writer.write(body) }
        }

        return try {
            val status = connection.responseCode
            // Non-2xx bodies come from errorStream, which may be null; that becomes an empty body.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val responseBody = stream?.bufferedText().orEmpty()
            ApiResponse(
                statusCode = status,
                body = responseBody,
                requestId = connection.getHeaderField("X-Request-Id") ?: clientRequestId,
            )
        } finally {
            connection.disconnect()
        }
    }
}
