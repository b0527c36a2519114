/*
 * Declares the offline cache contract for one user's data. Each kind of cached data has a Flow to
 * observe it, a suspend load for a single read and a suspend save. The profile and discovery
 * snapshots are nullable while the other kinds are lists, and messages are further keyed by
 * conversation. Sync bookkeeping sits beside the data, marked per user and scope.
 */
package net.dalnerel.jamps.seuraksi.data

import kotlinx.coroutines.flow.Flow
import net.dalnerel.jamps.seuraksi.data.local.SyncStateEntity
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.MeSnapshot

interface OfflineRepository {
  fun observeMe(userId: String): Flow<MeSnapshot?>
  suspend fun loadMe(userId: String): MeSnapshot?
  suspend fun saveMe(userId: String, value: MeSnapshot)
  fun observeDiscovery(userId: String): Flow<DiscoverySnapshot?>
  suspend fun loadDiscovery(userId: String): DiscoverySnapshot?
  suspend fun saveDiscovery(userId: String, value: DiscoverySnapshot)
  fun observeActivities(userId: String): Flow<List<Activity>>
  suspend fun loadActivities(userId: String): List<Activity>
  suspend fun saveActivities(userId: String, values: List<Activity>)
  fun observeGroups(userId: String): Flow<List<Group>>
  suspend fun loadGroups(userId: String): List<Group>
  suspend fun saveGroups(userId: String, values: List<Group>)
  fun observeConversations(userId: String): Flow<List<Conversation>>
  suspend fun loadConversations(userId: String): List<Conversation>
  suspend fun saveConversations(userId: String, values: List<Conversation>)
  fun observeMessages(userId: String, conversationId: String): Flow<List<ChatMessage>>
  suspend fun loadMessages(userId: String, conversationId: String): List<ChatMessage>
  suspend fun saveMessages(userId: String, conversationId: String, values: List<ChatMessage>)
  /**
   * All three sync-state methods default scope to "all", so calls that omit it address the same
   * scope value.
   */
  fun observeSyncState(userId: String, scope: String = "all"): Flow<SyncStateEntity?>
  suspend fun markSyncSuccess(userId: String, scope: String = "all")
  suspend fun markSyncError(userId: String, error: String, scope: String = "all")
}
