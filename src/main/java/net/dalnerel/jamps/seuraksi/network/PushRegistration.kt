/*
 * Supplies a push token, preferring one handed in through updateToken over asking
 * FirebaseMessaging, and turns blank tokens from either source into null.
 */
package net.dalnerel.jamps.seuraksi.network

import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object PushRegistration {
    @Volatile
    private var refreshedToken: String? = null

    fun updateToken(token: String) {
        // A blank token clears the cached value, so the next lookup falls back to Firebase.
        refreshedToken = token.takeIf(String::isNotBlank)
    }

    suspend fun tokenOrNull(): String? = suspendCoroutine { continuation ->
        refreshedToken?.let { token ->
            continuation.resume(token)
            return@suspendCoroutine
        }
        // If getting the Firebase instance or its token task throws, the caller gets null rather
        // than an exception.
        runCatching {
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    // A failed or cancelled task throws from getResult, so check success first.
                    continuation.resume(task.takeIf { it.isSuccessful }?.result?.takeIf { it.isNotBlank() })
                }
        }.onFailure { continuation.resume(null) }
    }
}
