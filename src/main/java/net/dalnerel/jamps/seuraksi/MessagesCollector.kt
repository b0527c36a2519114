/*
 * Copies each list a message flow emits into shared Compose state, replacing the whole list.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import net.dalnerel.jamps.seuraksi.network.ChatMessage

class MessagesCollector(
    private val messages: MutableState<List<ChatMessage>>
) {
    /**
     * Returns only when the flow completes.
     */
    suspend operator fun invoke(flow: Flow<List<ChatMessage>>) {
        flow.collectLatest { messages.value = it }
    }
}
