/*
 * Copies each conversation list the repository emits for the session user into a Compose state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.collectLatest
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.Conversation

/**
 * Each emission replaces the whole list, and an empty emitted list is stored as it is.
 */
suspend fun collectConversations(
    repository: OfflineRepository,
    session: AuthSession,
    state: MutableState<List<Conversation>>,
) = repository.observeConversations(session.userId).collectLatest { list ->
    state.value = list
}
