/*
 * Caches one user's profile, discovery snapshot, activities, groups, conversations, messages and
 * per-scope sync status as JSON payload rows through CacheDao, and decodes them back with
 * CacheJson. The observe methods map DAO flows into decoded objects, and the load methods read
 * once. For the profile and the four lists, a load that finds nothing asks the optional legacy
 * OfflineCache and writes any result back with the matching save, so later reads come from the
 * tables. List saves clear the user's rows before upserting.
 */
package net.dalnerel.jamps.seuraksi.data.local

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import net.dalnerel.jamps.seuraksi.data.OfflineRepository
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import net.dalnerel.jamps.seuraksi.network.OfflineCache

internal class RoomOfflineRepository(
    private val dao: CacheDao,
    private val legacy: OfflineCache? = null
) : OfflineRepository {
    /**
     * A missing row, a null payload or a payload that CacheJson cannot decode all give null. In
     * the list observers, mapNotNull drops undecodable rows instead.
     */
    override fun observeMe(userId: String): Flow<MeSnapshot?> = dao.observeProfile(userId).map { row ->
        row?.payload?.let(CacheJson::me)
    }

    override fun observeDiscovery(userId: String): Flow<DiscoverySnapshot?> = dao.observeDiscovery(userId).map { row ->
        row?.payload?.let(CacheJson::discovery)
    }

    override fun observeActivities(userId: String): Flow<List<Activity>> = dao.observeActivities(userId).map { rows ->
        rows.mapNotNull { CacheJson.activity(it.payload) }
    }

    override fun observeGroups(userId: String): Flow<List<Group>> = dao.observeGroups(userId).map { rows ->
        rows.mapNotNull { CacheJson.group(it.payload) }
    }

    override fun observeConversations(userId: String): Flow<List<Conversation>> = dao.observeConversations(userId).map { rows ->
        rows.mapNotNull { CacheJson.conversation(it.payload) }
    }

    override fun observeMessages(userId: String, conversationId: String): Flow<List<ChatMessage>> =
        dao.observeMessages(userId, conversationId).map { rows ->
            rows.mapNotNull { CacheJson.message(it.payload) }
        }

    /**
     * Sync rows pass through as stored entities without any JSON decoding.
     */
    override fun observeSyncState(userId: String, scope: String): Flow<SyncStateEntity?> =
        dao.observeSyncState(userId, scope)

    override suspend fun loadMe(userId: String): MeSnapshot? {
        // Legacy is consulted when the row is missing or does not decode. A non-null legacy value
        // is saved, so the next load finds it in the table.
        return dao.profile(userId)?.payload?.let(CacheJson::me)
            ?: legacy?.loadMe(userId)?.also { saveMe(userId, it) }
    }

    /**
     * Unlike the other loads, discovery has no legacy fallback.
     */
    override suspend fun loadDiscovery(userId: String): DiscoverySnapshot? = dao.discovery(userId)?.payload?.let(CacheJson::discovery)

    override suspend fun loadActivities(userId: String): List<Activity> {
        // ifEmpty also fires when rows exist but none decode. Legacy data, if any, then replaces
        // them through saveActivities, which clears first. An absent or empty legacy list yields
        // an empty result.
        return dao.activities(userId).mapNotNull { CacheJson.activity(it.payload) }.ifEmpty {
            legacy?.loadActivities(userId)?.also { saveActivities(userId, it) }.orEmpty()
        }
    }

    override suspend fun loadGroups(userId: String): List<Group> {
        return dao.groups(userId).mapNotNull { CacheJson.group(it.payload) }.ifEmpty {
            legacy?.loadGroups(userId)?.also { saveGroups(userId, it) }.orEmpty()
        }
    }

    override suspend fun loadConversations(userId: String): List<Conversation> {
        return dao.conversations(userId).mapNotNull { CacheJson.conversation(it.payload) }.ifEmpty {
            legacy?.loadConversations(userId)?.also { saveConversations(userId, it) }.orEmpty()
        }
    }

    override suspend fun loadMessages(userId: String, conversationId: String): List<ChatMessage> {
        return dao.messages(userId, conversationId).mapNotNull { CacheJson.message(it.payload) }.ifEmpty {
            legacy?.loadMessages(userId, conversationId)?.also { saveMessages(userId, conversationId, it) }.orEmpty()
        }
    }

    override suspend fun saveMe(userId: String, value: MeSnapshot) {
        dao.upsertProfile(CachedProfileEntity(userId, CacheJson.json(value), now()))
    }

    override suspend fun saveDiscovery(userId: String, value: DiscoverySnapshot) {
        dao.upsertDiscovery(CachedDiscoveryEntity(userId, CacheJson.json(value), now()))
    }

    override suspend fun saveActivities(userId: String, values: List<Activity>) {
        // Clearing first makes the saved list replace the user's whole set. Items absent from
        // values lose their rows, and an empty list leaves none. The stamps fall in list order, so
        // the cache's newest-written-first order is the order the list was saved in.
        dao.clearActivities(userId)
        val stamp = now()
        // For example, three items saved when stamp is 1000 get the stamps 1000, 999 and 998.
        dao.upsertActivities(values.mapIndexed { index, it -> CachedActivityEntity(userId, it.id, CacheJson.json(it), stamp - index) })
    }

    override suspend fun saveGroups(userId: String, values: List<Group>) {
        dao.clearGroups(userId)
        // Here now() is called once per row, so stamps may differ between rows. Unlike in
        // saveActivities, they do not encode list order.
        dao.upsertGroups(values.map { CachedGroupEntity(userId, it.id, CacheJson.json(it), now()) })
    }

    override suspend fun saveConversations(userId: String, values: List<Conversation>) {
        dao.clearConversations(userId)
        dao.upsertConversations(values.map { CachedConversationEntity(userId, it.id, CacheJson.json(it), now()) })
    }

    override suspend fun saveMessages(userId: String, conversationId: String, values: List<ChatMessage>) {
        // Only this conversation's rows are cleared, so the user's other conversations keep their
        // cached messages.
        dao.clearMessages(userId, conversationId)
        dao.upsertMessages(values.map {
            CachedMessageEntity(userId, conversationId, it.id, CacheJson.json(it), it.createdAt, now())
        })
    }

    override suspend fun markSyncSuccess(userId: String, scope: String) {
        // A success stores the time and a null error.
        dao.upsertSyncState(SyncStateEntity(userId, scope, now(), null))
    }

    override suspend fun markSyncError(userId: String, error: String, scope: String) {
        // An error stores a null success time and keeps only the first 300 characters of the
        // message.
        dao.upsertSyncState(SyncStateEntity(userId, scope, null, error.take(300)))
    }

    private fun now(): Long = System.currentTimeMillis()
}
