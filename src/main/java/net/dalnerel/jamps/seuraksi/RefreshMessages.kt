/*
 * Fills the shared message list and cursor for one conversation from the caller's state holders.
 * Signed out, it returns before any call and leaves them untouched.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.ApiResult
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.BackendStatus
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.SeuraksiApi

// Loads the first page of a conversation's messages and its cursor, and caches them for offline
// use; on error the message shows it and the cached messages stand in.
internal suspend fun refreshMessages(
    scope: CoroutineScope,
    session: MutableState<AuthSession?>,
    backendStatus: MutableState<BackendStatus?>,
    offlineRepository: OfflineRepository,
    messages: MutableState<List<ChatMessage>>,
    message: MutableState<String>,
    api: SeuraksiApi,
    nextMessagesCursor: MutableState<String?>,
    conversationId: String,
) {
    val active = session.value ?: return
    when (val result = api.loadMessages(active.token, conversationId)) {
        is ApiResult.Success -> {
            // A null nextCursor is stored as well, replacing any cursor kept from an earlier page.
            messages.value = result.value.messages
            nextMessagesCursor.value = result.value.nextCursor
            // The cache is keyed by user and conversation, the same pair the error path reads back
            // with loadMessages.
            offlineRepository.saveMessages(active.userId, conversationId, result.value.messages)
        }
        is ApiResult.Error -> {
            message.value = result.message
            backendStatus.value = BackendStatus.Offline(result.message)
            // On this path nextMessagesCursor keeps whatever value it had before the call.
            messages.value = offlineRepository.loadMessages(active.userId, conversationId)
        }
    }
}
