/*
 * Carries one signal from a sender, with its kind and JSON payload.
 */
package net.dalnerel.jamps.seuraksi.network

import org.json.JSONObject

data class VoiceSignal(
    val id: String,
    val senderUserId: String,
    val kind: String,
    val payload: JSONObject,
)
