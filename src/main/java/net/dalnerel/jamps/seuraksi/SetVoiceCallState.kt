/*
 * Writes the given call-state string into the Compose state holder.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState

internal suspend fun setVoiceCallState(
    state: String,
    voiceCallState: MutableState<String>,
) {
    voiceCallState.value = state
}
