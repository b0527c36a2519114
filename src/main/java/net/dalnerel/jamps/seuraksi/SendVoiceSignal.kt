/*
 * Sends a voice signal of the given kind to a peer, wrapping the string map as JSON.
 */
package net.dalnerel.jamps.seuraksi

import net.dalnerel.jamps.seuraksi.network.SeuraksiApi
import org.json.JSONObject

internal suspend fun sendVoiceSignal(
    api: SeuraksiApi,
    token: String,
    peerId: String,
    kind: String,
    payload: Map<String, String>,
) {
    api.sendVoiceSignal(token, peerId, kind, JSONObject(payload))
}
