/*
 * Copies each group list the repository emits for the session user into a Compose state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.collectLatest
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.Group

/**
 * Suspends, returning only when the flow completes or the calling coroutine is cancelled.
 */
suspend fun collectGroups(
    repository: OfflineRepository,
    session: AuthSession,
    state: MutableState<List<Group>>,
) = repository.observeGroups(session.userId).collectLatest { list ->
    state.value = list
}
