/*
 * Copies each MeSnapshot the repository emits for the session user into a Compose state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.collectLatest
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.MeSnapshot

/**
 * A null emission is written through as well and clears the state, unlike collectDiscovery, which
 * skips nulls.
 */
suspend fun collectMe(
    repository: OfflineRepository,
    session: AuthSession,
    state: MutableState<MeSnapshot?>,
) = repository.observeMe(session.userId).collectLatest { snapshot ->
    state.value = snapshot
}
