/*
 * Saves privacy settings through the API and updates the shared state only when the request
 * succeeds. A failure leaves the state untouched and shows the backend's error text.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.PrivacySettings
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

suspend fun savePrivacySettings(api: SeuraksiApi, token: String, settings: PrivacySettings, privacySettings: MutableState<PrivacySettings?>, message: MutableState<String>) {
    when (val result = api.savePrivacySettings(token, settings)) {
        is ApiResult.Success -> {
            // Stores the settings object that was sent, not anything taken from the response.
            privacySettings.value = settings
            message.value = "Tietosuoja-asetukset tallennettu."
        }
        is ApiResult.Error -> message.value = result.message
    }
}
