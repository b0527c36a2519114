/*
 * Overwrites the voice call state with the given string as is.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState

internal fun updateVoiceCallState(state: String, voiceCallState: MutableState<String>) {
    voiceCallState.value = state
}
