/*
 * Copies each activity list the repository emits for the session user into a Compose state.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.collectLatest
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.AuthSession

/**
 * Returns only once the flow completes or the calling coroutine is cancelled.
 */
suspend fun collectActivities(
    repository: OfflineRepository,
    session: AuthSession,
    state: MutableState<List<Activity>>,
) = repository.observeActivities(session.userId).collectLatest { list ->
    state.value = list
}
