/*
 * Sends the online-visibility choice to the backend and updates showOnlineStatus only on success.
 * A failure leaves the toggle state as it was and shows the backend's message.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

suspend fun savePresenceSettings(api: SeuraksiApi, token: String, visible: Boolean, showOnlineStatus: MutableState<Boolean>, message: MutableState<String>) {
    when (val result = api.savePresenceSettings(token, visible)) {
        is ApiResult.Success -> {
            // Updated only after success, so the value matches what the backend accepted.
            showOnlineStatus.value = visible
            message.value = "Online-tila-asetus tallennettu."
        }
        is ApiResult.Error -> message.value = result.message
    }
}
