/*
 * Saves the dating profile fields to the backend and sets message exactly once, to a confirmation
 * on success or to the server's error text on failure.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.DatingSettings
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

internal suspend fun saveDatingProfile(
    api: SeuraksiApi,
    token: String,
    enabled: Boolean,
    bio: String,
    lookingFor: String,
    datingSettings: MutableState<DatingSettings?>,
    message: MutableState<String>,
) {
    message.value = when (val result = api.saveDatingProfile(token, enabled, bio, lookingFor)) {
        is ApiResult.Success -> {
            // Local settings are rebuilt from the submitted values rather than read from the
            // response; on error datingSettings is left unchanged.
            datingSettings.value = DatingSettings(enabled, bio, lookingFor)
            "Dating-profiili tallennettu."
        }
        is ApiResult.Error -> result.message
    }
}
