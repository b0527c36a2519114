/*
 * Adds one chat message to shared Compose state, ordered by createdAt.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import net.dalnerel.jamps.seuraksi.network.ChatMessage

class ChatMessageHandler(
    private val messages: MutableState<List<ChatMessage>>
) {
    suspend operator fun invoke(message: ChatMessage) {
        // A duplicate id keeps the stored copy, because distinctBy keeps the first entry.
        val updated = (messages.value + message)
            .distinctBy { it.id }
            .sortedBy { it.createdAt }
        messages.value = updated
    }
}
