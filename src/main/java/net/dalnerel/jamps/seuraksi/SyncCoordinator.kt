/*
 * Launches one coroutine per data stream for the active user, handing the offline repository,
 * session and matching Compose state to the collector helpers. The last coroutine turns the sync
 * state into a clock label. All coroutines run in the caller's scope, so invoke returns right
 * after launching them. They run until that scope is cancelled or their flows end.
 */
package net.dalnerel.jamps.seuraksi

import androidx.compose.runtime.MutableState
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.AuthSession
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.MeSnapshot

class SyncCoordinator(
    private val offlineRepository: OfflineRepository,
    private val active: AuthSession,
    private val me: MutableState<MeSnapshot?>,
    private val discovery: MutableState<DiscoverySnapshot?>,
    private val activities: MutableState<List<Activity>>,
    private val groups: MutableState<List<Group>>,
    private val conversations: MutableState<List<Conversation>>,
    private val lastSyncedAt: MutableState<String?>
) {
    /**
     * Collecting inline instead of launching would wait for each stream to end before the next one
     * starts.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.launch { collectMe(offlineRepository, active, me) }
        scope.launch { collectDiscovery(offlineRepository, active, discovery) }
        scope.launch { collectActivities(offlineRepository, active, activities) }
        scope.launch { collectGroups(offlineRepository, active, groups) }
        scope.launch { collectConversations(offlineRepository, active, conversations) }
        scope.launch {
            // Shows the time of the last successful sync as local HH:mm
            offlineRepository.observeSyncState(active.userId).collectLatest { syncState ->
                val lastSuccess = syncState?.lastSuccessAt ?: return@collectLatest
                // With a UTC system zone, 1700000000000 ms is shown as 22:13.
                lastSyncedAt.value = Instant.ofEpochMilli(lastSuccess)
                    .atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("HH:mm"))
            }
        }
    }
}
