/*
 * Carries a response's status, body and request id; requireSuccess logs failures to Crashlytics,
 * then throws.
 */
package net.dalnerel.jamps.seuraksi.network

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal data class ApiResponse(
    val statusCode: Int,
    val body: String,
    val requestId: String
) {
    fun requireSuccess() {
        // Any status outside 200 to 299 fails, so 404 or 302 throws while 204 passes.
        if (statusCode !in 200..299) {
            FirebaseCrashlytics.getInstance().setCustomKey("last_request_id", requestId)
            FirebaseCrashlytics.getInstance().log("API request failed: HTTP $statusCode, requestId=$requestId")
            error("HTTP $statusCode: $body (request $requestId)")
        }
    }
}
