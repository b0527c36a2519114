/*
 * Room data access for the per-user cache tables. Each table is read by userId (messages also by
 * conversationId) in two forms with identical SQL: a Flow that re-queries when its table changes,
 * and a suspend one-shot read. Writes insert with REPLACE, so a row whose key already exists is
 * overwritten. List tables also have a delete-by-user call, and replacing a cached list wholesale
 * needs that clear before the upsert, because here the two run as separate statements.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.Dao
import androidx.room3.Insert
import androidx.room3.OnConflictStrategy
import androidx.room3.Query
import kotlinx.coroutines.flow.Flow

@Dao
internal interface CacheDao {
  /**
   * Emits null while no profile row exists, then a new value after each write to cached_profiles.
   */
  @Query("SELECT * FROM cached_profiles WHERE userId = :userId LIMIT 1")
  fun observeProfile(userId: String): Flow<CachedProfileEntity?>

  /**
   * One-shot counterpart of observeProfile: returns the current row or null and does not track
   * later writes.
   */
  @Query("SELECT * FROM cached_profiles WHERE userId = :userId LIMIT 1")
  suspend fun profile(userId: String): CachedProfileEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertProfile(value: CachedProfileEntity)

  @Query("SELECT * FROM cached_discovery WHERE userId = :userId LIMIT 1")
  fun observeDiscovery(userId: String): Flow<CachedDiscoveryEntity?>

  @Query("SELECT * FROM cached_discovery WHERE userId = :userId LIMIT 1")
  suspend fun discovery(userId: String): CachedDiscoveryEntity?

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertDiscovery(value: CachedDiscoveryEntity)

  /**
   * Rows sort by updatedAt, the most recently written first.
   */
  @Query("SELECT * FROM cached_activities WHERE userId = :userId ORDER BY updatedAt DESC")
  fun observeActivities(userId: String): Flow<List<CachedActivityEntity>>

  @Query("SELECT * FROM cached_activities WHERE userId = :userId ORDER BY updatedAt DESC")
  suspend fun activities(userId: String): List<CachedActivityEntity>

  /**
   * An empty list inserts nothing and leaves existing rows in place, so dropping stale activities
   * requires clearActivities.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertActivities(values: List<CachedActivityEntity>)

  @Query("DELETE FROM cached_activities WHERE userId = :userId")
  suspend fun clearActivities(userId: String)

  /**
   * Groups and conversations come back ordered by id, not by recency.
   */
  @Query("SELECT * FROM cached_groups WHERE userId = :userId ORDER BY id")
  fun observeGroups(userId: String): Flow<List<CachedGroupEntity>>

  @Query("SELECT * FROM cached_groups WHERE userId = :userId ORDER BY id")
  suspend fun groups(userId: String): List<CachedGroupEntity>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertGroups(values: List<CachedGroupEntity>)

  @Query("DELETE FROM cached_groups WHERE userId = :userId")
  suspend fun clearGroups(userId: String)

  @Query("SELECT * FROM cached_conversations WHERE userId = :userId ORDER BY id")
  fun observeConversations(userId: String): Flow<List<CachedConversationEntity>>

  @Query("SELECT * FROM cached_conversations WHERE userId = :userId ORDER BY id")
  suspend fun conversations(userId: String): List<CachedConversationEntity>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertConversations(values: List<CachedConversationEntity>)

  @Query("DELETE FROM cached_conversations WHERE userId = :userId")
  suspend fun clearConversations(userId: String)

  /**
   * Messages come back in ascending createdAt, oldest first.
   */
  @Query("SELECT * FROM cached_messages WHERE userId = :userId AND conversationId = :conversationId ORDER BY createdAt")
  fun observeMessages(userId: String, conversationId: String): Flow<List<CachedMessageEntity>>

  @Query("SELECT * FROM cached_messages WHERE userId = :userId AND conversationId = :conversationId ORDER BY createdAt")
  suspend fun messages(userId: String, conversationId: String): List<CachedMessageEntity>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertMessages(values: List<CachedMessageEntity>)

  /**
   * Deletes only the given conversation's messages, leaving the user's other conversations cached.
   */
  @Query("DELETE FROM cached_messages WHERE userId = :userId AND conversationId = :conversationId")
  suspend fun clearMessages(userId: String, conversationId: String)

  /**
   * Sync state is keyed by user and scope; with no row for that pair the Flow emits null.
   */
  @Query("SELECT * FROM sync_state WHERE userId = :userId AND scope = :scope LIMIT 1")
  fun observeSyncState(userId: String, scope: String): Flow<SyncStateEntity?>

  /**
   * No delete exists for sync state, so its rows change only by being replaced here.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertSyncState(value: SyncStateEntity)
}
