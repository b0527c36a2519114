/*
 * Feeds the repository's discovery snapshots for the session user into a Compose state, keeping
 * the last non-null one.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.collectLatest
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot

suspend fun collectDiscovery(
    repository: OfflineRepository,
    session: AuthSession,
    state: MutableState<DiscoverySnapshot?>,
) {
    // Unlike collectMe, this never sets the state to null; until the first non-null snapshot it
    // keeps whatever value the caller gave it.
    repository.observeDiscovery(session.userId).collectLatest { snapshot ->
        // Null emissions leave the current value in place.
        if (snapshot != null) {
            state.value = snapshot
        }
    }
}
