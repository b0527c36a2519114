package net.dalnerel.jamps.seuraksi.network

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlin.text.Charsets
import org.json.JSONObject

class SeuraksiApi(val baseUrl: String) {

    private fun pagedPath(path: String, cursor: String?): String {
        // With no cursor, the path is returned unchanged, with no query string.
        if (cursor == null) return path
        // The cursor is URL-encoded so characters such as '&', '=' or spaces cannot break the
        // query string. URLEncoder turns a space into '+'.
        val encodedCursor = URLEncoder.encode(cursor, Charsets.UTF_8.name())
        return "$path?cursor=$encodedCursor"
    }

    private val refreshMutex = Mutex()
    private var accessTokenProvider: (() -> String?)? = null
    private var refreshTokenProvider: (() -> String?)? = null
    private var refreshedSessionHandler: ((AuthSession) -> Unit)? = null

    fun configureAuth(
        accessTokenProvider: () -> String?,
        refreshTokenProvider: () -> String?,
        refreshedSessionHandler: (AuthSession) -> Unit,
    ) {
        this.accessTokenProvider = accessTokenProvider
        this.refreshTokenProvider = refreshTokenProvider
        this.refreshedSessionHandler = refreshedSessionHandler
    }

    /**
     * Runs on the IO dispatcher so the blocking request stays off the caller's thread.
     */
    suspend fun checkBackend(): BackendStatus = withContext(Dispatchers.IO) {
        runCatching { request("GET", "/seuraksi-health") }
            .mapCatching { response ->
                if (response.statusCode == 200) {
                    BackendStatus.Online("Palvelin vastasi /seuraksi-health -polusta.")
                } else {
                    BackendStatus.Offline("HTTP ${response.statusCode}: ${response.body}")
                }
            }
            .getOrElse { error -> BackendStatus.Offline(error.message ?: "Tuntematon verkkovirhe") }
    }

    suspend fun requestMagicLink(email: String): ApiResult<MagicLinkRequestResult> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request(
                    method = "POST",
                    path = "/seuraksi-api/v1/auth/magic-link/request",
                    body = JSONObject().put("email", email).toString(),
                )
                response.requireSuccess()
                val json = JSONObject(response.body)
                MagicLinkRequestResult(
                    status = json.optString("status", "sent"),
                    devToken = json.optString("devToken").takeIf { it.isNotBlank() },
                )
            }.fold(
                onSuccess = { ApiResult.Success(it) },
                onFailure = { error -> ApiResult.Error(userMessage(error)) },
            )
        }

    suspend fun verifyMagicLink(token: String): ApiResult<AuthSession> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request(
                method = "POST",
                path = "/seuraksi-api/v1/auth/magic-link/verify",
                body = JSONObject().put("token", token).toString(),
            )
            response.requireSuccess()
            val json = JSONObject(response.body)
            val user = json.getJSONObject("user")
            AuthSession(
                token = json.getString("token"),
                refreshToken = json.optString("refreshToken").takeIf { it.isNotBlank() },
                userId = user.getString("id"),
                email = user.getString("email"),
            )
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { error -> ApiResult.Error(userMessage(error)) },
        )
    }

    suspend fun loginWithTestPassword(email: String, password: String): ApiResult<AuthSession> =
        withContext(Dispatchers.IO) {
            runCatching {
                val response = request(
                    method = "POST",
                    path = "/seuraksi-api/v1/auth/test-password",
                    body = JSONObject()
                        .put("email", email)
                        .put("password", password)
                        .toString(),
                )
                response.requireSuccess()
                val json = JSONObject(response.body)
                val user = json.getJSONObject("user")
                AuthSession(
                    token = json.getString("token"),
                    refreshToken = json.optString("refreshToken").takeIf { it.isNotBlank() },
                    userId = user.getString("id"),
                    email = user.getString("email"),
                )
            }.fold(
                onSuccess = { ApiResult.Success(it) },
                onFailure = { error -> ApiResult.Error(userMessage(error)) },
            )
        }

    suspend fun refreshSession(refreshToken: String): ApiResult<AuthSession> = withContext(Dispatchers.IO) {
        runCatching {
            val response = request(
                method = "POST",
                path = "/seuraksi-api/v1/auth/refresh",
                body = JSONObject().put("refreshToken", refreshToken).toString(),
            )
            response.requireSuccess()
            val json = JSONObject(response.body)
            val user = json.getJSONObject("user")
            AuthSession(
                token = json.getString("token"),
                refreshToken = json.getString("refreshToken"),
                userId = user.getString("id"),
                email = user.getString("email"),
            )
        }.fold(
            onSuccess = { ApiResult.Success(it) },
            onFailure = { error -> ApiResult.Error(userMessage(error)) },
        )
    }

}
