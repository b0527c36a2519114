package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(
    value = ["androidx.room.RoomProcessor"],
)
@Suppress(
    names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"],
)
internal class CacheDao_Impl(
    __db: RoomDatabase,
) : CacheDao {
  private val db: RoomDatabase

  private val __upsertAdapterOfCachedProfileEntity: EntityUpsertAdapter<CachedProfileEntity>
  private val __upsertAdapterOfCachedDiscoveryEntity: EntityUpsertAdapter<CachedDiscoveryEntity>
  private val __upsertAdapterOfCachedActivityEntity: EntityUpsertAdapter<CachedActivityEntity>
  private val __upsertAdapterOfCachedGroupEntity: EntityUpsertAdapter<CachedGroupEntity>
  private val __upsertAdapterOfCachedConversationEntity:
      EntityUpsertAdapter<CachedConversationEntity>
  private val __upsertAdapterOfCachedMessageEntity: EntityUpsertAdapter<CachedMessageEntity>
  private val __upsertAdapterOfSyncStateEntity: EntityUpsertAdapter<SyncStateEntity>
  init {
    this.db = __db
    this.__upsertAdapterOfCachedProfileEntity = EntityUpsertAdapter<CachedProfileEntity>(object : EntityInsertAdapter<CachedProfileEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_profiles` (`userId`,`payload`,`updatedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedProfileEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.payload)
        statement.bindLong(3, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedProfileEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_profiles` SET `userId` = ?,`payload` = ?,`updatedAt` = ? WHERE `userId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedProfileEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.payload)
        statement.bindLong(3, entity.updatedAt)
        statement.bindText(4, entity.userId)
      }
    })
    this.__upsertAdapterOfCachedDiscoveryEntity = EntityUpsertAdapter<CachedDiscoveryEntity>(object : EntityInsertAdapter<CachedDiscoveryEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_discovery` (`userId`,`payload`,`updatedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedDiscoveryEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.payload)
        statement.bindLong(3, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedDiscoveryEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_discovery` SET `userId` = ?,`payload` = ?,`updatedAt` = ? WHERE `userId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedDiscoveryEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.payload)
        statement.bindLong(3, entity.updatedAt)
        statement.bindText(4, entity.userId)
      }
    })
    this.__upsertAdapterOfCachedActivityEntity = EntityUpsertAdapter<CachedActivityEntity>(object : EntityInsertAdapter<CachedActivityEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_activities` (`userId`,`id`,`payload`,`updatedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedActivityEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedActivityEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_activities` SET `userId` = ?,`id` = ?,`payload` = ?,`updatedAt` = ? WHERE `userId` = ? AND `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedActivityEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.updatedAt)
        statement.bindText(5, entity.userId)
        statement.bindText(6, entity.id)
      }
    })
    this.__upsertAdapterOfCachedGroupEntity = EntityUpsertAdapter<CachedGroupEntity>(object : EntityInsertAdapter<CachedGroupEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_groups` (`userId`,`id`,`payload`,`updatedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedGroupEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedGroupEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_groups` SET `userId` = ?,`id` = ?,`payload` = ?,`updatedAt` = ? WHERE `userId` = ? AND `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedGroupEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.updatedAt)
        statement.bindText(5, entity.userId)
        statement.bindText(6, entity.id)
      }
    })
    this.__upsertAdapterOfCachedConversationEntity =
        EntityUpsertAdapter<CachedConversationEntity>(object : EntityInsertAdapter<CachedConversationEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_conversations` (`userId`,`id`,`payload`,`updatedAt`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedConversationEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedConversationEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_conversations` SET `userId` = ?,`id` = ?,`payload` = ?,`updatedAt` = ? WHERE `userId` = ? AND `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedConversationEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.id)
        statement.bindText(3, entity.payload)
        statement.bindLong(4, entity.updatedAt)
        statement.bindText(5, entity.userId)
        statement.bindText(6, entity.id)
      }
    })
    this.__upsertAdapterOfCachedMessageEntity = EntityUpsertAdapter<CachedMessageEntity>(object : EntityInsertAdapter<CachedMessageEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_messages` (`userId`,`conversationId`,`id`,`payload`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedMessageEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.conversationId)
        statement.bindText(3, entity.id)
        statement.bindText(4, entity.payload)
        statement.bindText(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedMessageEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_messages` SET `userId` = ?,`conversationId` = ?,`id` = ?,`payload` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `userId` = ? AND `conversationId` = ? AND `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedMessageEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.conversationId)
        statement.bindText(3, entity.id)
        statement.bindText(4, entity.payload)
        statement.bindText(5, entity.createdAt)
        statement.bindLong(6, entity.updatedAt)
        statement.bindText(7, entity.userId)
        statement.bindText(8, entity.conversationId)
        statement.bindText(9, entity.id)
      }
    })
    this.__upsertAdapterOfSyncStateEntity = EntityUpsertAdapter<SyncStateEntity>(object : EntityInsertAdapter<SyncStateEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `sync_state` (`userId`,`scope`,`lastSuccessAt`,`lastError`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.scope)
        val _tmpLastSuccessAt: Long? = entity.lastSuccessAt
        if (_tmpLastSuccessAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastSuccessAt)
        }
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLastError)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<SyncStateEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `sync_state` SET `userId` = ?,`scope` = ?,`lastSuccessAt` = ?,`lastError` = ? WHERE `userId` = ? AND `scope` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.scope)
        val _tmpLastSuccessAt: Long? = entity.lastSuccessAt
        if (_tmpLastSuccessAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastSuccessAt)
        }
        val _tmpLastError: String? = entity.lastError
        if (_tmpLastError == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLastError)
        }
        statement.bindText(5, entity.userId)
        statement.bindText(6, entity.scope)
      }
    })
  }

  public override suspend fun upsertProfile(value: CachedProfileEntity): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfCachedProfileEntity.upsert(_connection, value)
  }

  public override suspend fun upsertDiscovery(value: CachedDiscoveryEntity): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfCachedDiscoveryEntity.upsert(_connection, value)
  }

  public override suspend fun upsertActivities(values: List<CachedActivityEntity>): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfCachedActivityEntity.upsert(_connection, values)
  }

  public override suspend fun upsertGroups(values: List<CachedGroupEntity>): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfCachedGroupEntity.upsert(_connection, values)
  }

  public override suspend fun upsertConversations(values: List<CachedConversationEntity>): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfCachedConversationEntity.upsert(_connection, values)
  }

  public override suspend fun upsertMessages(values: List<CachedMessageEntity>): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfCachedMessageEntity.upsert(_connection, values)
  }

  public override suspend fun upsertSyncState(value: SyncStateEntity): Unit = performSuspending(db, false, true) { _connection ->
    __upsertAdapterOfSyncStateEntity.upsert(_connection, value)
  }

  public override fun observeProfile(userId: String): Flow<CachedProfileEntity?> {
    val _sql: String = "SELECT * FROM cached_profiles WHERE userId = ? LIMIT 1"
    return createFlow(db, false, arrayOf("cached_profiles")) { _connection ->
      observeProfileQuery(_connection, _sql, userId)
    }
  }

  public override suspend fun profile(userId: String): CachedProfileEntity? {
    val _sql: String = "SELECT * FROM cached_profiles WHERE userId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      profileQuery(_connection, _sql, userId)
    }
  }

  public override fun observeDiscovery(userId: String): Flow<CachedDiscoveryEntity?> {
    val _sql: String = "SELECT * FROM cached_discovery WHERE userId = ? LIMIT 1"
    return createFlow(db, false, arrayOf("cached_discovery")) { _connection ->
      observeDiscoveryQuery(_connection, _sql, userId)
    }
  }

  public override suspend fun discovery(userId: String): CachedDiscoveryEntity? {
    val _sql: String = "SELECT * FROM cached_discovery WHERE userId = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      discoveryConnectionBlock(_connection, _sql, userId)
    }
  }

  public override fun observeActivities(userId: String): Flow<List<CachedActivityEntity>> {
    val _sql: String = "SELECT * FROM cached_activities WHERE userId = ? ORDER BY updatedAt DESC"
    return createFlow(db, false, arrayOf("cached_activities")) { _connection ->
      observeActivitiesConnectionBlock(_connection, _sql, userId)
    }
  }

  public override suspend fun activities(userId: String): List<CachedActivityEntity> {
    val _sql: String = "SELECT * FROM cached_activities WHERE userId = ? ORDER BY updatedAt DESC"
    return performSuspending(db, true, false) { _connection ->
      observeActivitiesConnectionBlock(_connection, _sql, userId)
    }
  }

  public override fun observeGroups(userId: String): Flow<List<CachedGroupEntity>> {
    val _sql: String = "SELECT * FROM cached_groups WHERE userId = ? ORDER BY id"
    return createFlow(db, false, arrayOf("cached_groups")) { _connection ->
      observeGroupsQuery(_connection, _sql, userId)
    }
  }

  public override suspend fun groups(userId: String): List<CachedGroupEntity> {
    val _sql: String = "SELECT * FROM cached_groups WHERE userId = ? ORDER BY id"
    return performSuspending(db, true, false) { _connection ->
      groupsConnectionBlock(_connection, _sql, userId)
    }
  }

  public override fun observeConversations(userId: String): Flow<List<CachedConversationEntity>> {
    val _sql: String = "SELECT * FROM cached_conversations WHERE userId = ? ORDER BY id"
    return createFlow(db, false, arrayOf("cached_conversations")) { _connection ->
      observeConversationsQuery(_connection, _sql, userId)
    }
  }

  public override suspend fun conversations(userId: String): List<CachedConversationEntity> {
    val _sql: String = "SELECT * FROM cached_conversations WHERE userId = ? ORDER BY id"
    return performSuspending(db, true, false) { _connection ->
      conversationsConnectionBlock(_connection, _sql, userId)
    }
  }

  public override fun observeMessages(userId: String, conversationId: String):
      Flow<List<CachedMessageEntity>> {
    val _sql: String =
        "SELECT * FROM cached_messages WHERE userId = ? AND conversationId = ? ORDER BY createdAt"
    return createFlow(db, false, arrayOf("cached_messages")) { _connection ->
      observeMessagesQuery(_connection, _sql, userId, conversationId)
    }
  }

  public override suspend fun messages(userId: String, conversationId: String):
      List<CachedMessageEntity> {
    val _sql: String =
        "SELECT * FROM cached_messages WHERE userId = ? AND conversationId = ? ORDER BY createdAt"
    return performSuspending(db, true, false) { _connection ->
      messagesConnectionBlock(_connection, _sql, userId, conversationId)
    }
  }

  public override fun observeSyncState(userId: String, scope: String): Flow<SyncStateEntity?> {
    val _sql: String = "SELECT * FROM sync_state WHERE userId = ? AND scope = ? LIMIT 1"
    return createFlow(db, false, arrayOf("sync_state")) { _connection ->
      observeSyncStateQuery(_connection, _sql, userId, scope)
    }
  }

  public override suspend fun clearActivities(userId: String) {
    val _sql: String = "DELETE FROM cached_activities WHERE userId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearGroups(userId: String) {
    val _sql: String = "DELETE FROM cached_groups WHERE userId = ?"
    return performSuspending(db, false, true) { _connection ->
      clearGroupsConnectionBlock(_connection, _sql, userId)
    }
  }

  public override suspend fun clearConversations(userId: String) {
    val _sql: String = "DELETE FROM cached_conversations WHERE userId = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearMessages(userId: String, conversationId: String) {
    val _sql: String = "DELETE FROM cached_messages WHERE userId = ? AND conversationId = ?"
    return performSuspending(db, false, true) { _connection ->
      clearMessagesConnectionBlock(_connection, _sql, userId, conversationId)
    }
  }

  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
