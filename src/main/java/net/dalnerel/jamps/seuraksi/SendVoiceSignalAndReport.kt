/*
 * Sends a voice signalling message of the given kind to a peer, with the string map wrapped as a
 * JSON object; success is ignored, and an error message goes into messageState.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import org.json.JSONObject

internal suspend fun sendVoiceSignalAndReport(
    api: SeuraksiApi,
    token: String,
    peerId: String,
    kind: String,
    payload: Map<String, String>,
    messageState: MutableState<String>,
) {
    when (val result = api.sendVoiceSignal(token, peerId, kind, JSONObject(payload))) {
        is ApiResult.Success -> Unit
        is ApiResult.Error -> messageState.value = result.message
    }
}
