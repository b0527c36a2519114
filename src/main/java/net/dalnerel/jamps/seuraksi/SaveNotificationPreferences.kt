/*
 * Saves notification preferences to the backend and copies them into the shared state only after
 * the call succeeds. On failure the state stays unchanged and the backend's error text is shown.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.NotificationPreferences
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

suspend fun saveNotificationPreferences(api: SeuraksiApi, token: String, preferences: NotificationPreferences, notificationPreferences: MutableState<NotificationPreferences?>, message: MutableState<String>) {
    when (val result = api.saveNotificationPreferences(token, preferences)) {
        is ApiResult.Success -> {
            // Stores the object that was sent, not anything taken from the response.
            notificationPreferences.value = preferences
            message.value = "Ilmoitusasetukset tallennettu."
        }
        is ApiResult.Error -> message.value = result.message
    }
}
