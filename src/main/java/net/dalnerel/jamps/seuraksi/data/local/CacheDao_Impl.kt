package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.EntityDeleteOrUpdateAdapter
import androidx.room3.EntityInsertAdapter
import androidx.room3.EntityUpsertAdapter
import androidx.room3.RoomDatabase
import androidx.room3.coroutines.createFlow
import androidx.room3.util.getColumnIndexOrThrow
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
public class CacheDao_Impl(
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
          "INSERT INTO `cached_profiles` (`userId`,`email`,`displayName`,`bio`,`photoUrl`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedProfileEntity) {
        statement.bindText(1, entity.userId)
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpEmail)
        }
        statement.bindText(3, entity.displayName)
        val _tmpBio: String? = entity.bio
        if (_tmpBio == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpBio)
        }
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPhotoUrl)
        }
        statement.bindLong(6, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedProfileEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_profiles` SET `userId` = ?,`email` = ?,`displayName` = ?,`bio` = ?,`photoUrl` = ?,`updatedAt` = ? WHERE `userId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedProfileEntity) {
        statement.bindText(1, entity.userId)
        val _tmpEmail: String? = entity.email
        if (_tmpEmail == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpEmail)
        }
        statement.bindText(3, entity.displayName)
        val _tmpBio: String? = entity.bio
        if (_tmpBio == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpBio)
        }
        val _tmpPhotoUrl: String? = entity.photoUrl
        if (_tmpPhotoUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPhotoUrl)
        }
        statement.bindLong(6, entity.updatedAt)
        statement.bindText(7, entity.userId)
      }
    })
    this.__upsertAdapterOfCachedDiscoveryEntity = EntityUpsertAdapter<CachedDiscoveryEntity>(object : EntityInsertAdapter<CachedDiscoveryEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_discovery` (`userId`,`cityId`,`cityName`,`minAge`,`maxAge`,`maxDistanceKm`,`activitySlug`,`placeFilterScope`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedDiscoveryEntity) {
        statement.bindText(1, entity.userId)
        val _tmpCityId: String? = entity.cityId
        if (_tmpCityId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCityId)
        }
        val _tmpCityName: String? = entity.cityName
        if (_tmpCityName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCityName)
        }
        statement.bindLong(4, entity.minAge.toLong())
        statement.bindLong(5, entity.maxAge.toLong())
        statement.bindLong(6, entity.maxDistanceKm.toLong())
        val _tmpActivitySlug: String? = entity.activitySlug
        if (_tmpActivitySlug == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpActivitySlug)
        }
        statement.bindText(8, entity.placeFilterScope)
        statement.bindLong(9, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedDiscoveryEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_discovery` SET `userId` = ?,`cityId` = ?,`cityName` = ?,`minAge` = ?,`maxAge` = ?,`maxDistanceKm` = ?,`activitySlug` = ?,`placeFilterScope` = ?,`updatedAt` = ? WHERE `userId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedDiscoveryEntity) {
        statement.bindText(1, entity.userId)
        val _tmpCityId: String? = entity.cityId
        if (_tmpCityId == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpCityId)
        }
        val _tmpCityName: String? = entity.cityName
        if (_tmpCityName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpCityName)
        }
        statement.bindLong(4, entity.minAge.toLong())
        statement.bindLong(5, entity.maxAge.toLong())
        statement.bindLong(6, entity.maxDistanceKm.toLong())
        val _tmpActivitySlug: String? = entity.activitySlug
        if (_tmpActivitySlug == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpActivitySlug)
        }
        statement.bindText(8, entity.placeFilterScope)
        statement.bindLong(9, entity.updatedAt)
        statement.bindText(10, entity.userId)
      }
    })
    this.__upsertAdapterOfCachedActivityEntity = EntityUpsertAdapter<CachedActivityEntity>(object : EntityInsertAdapter<CachedActivityEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_activities` (`activityId`,`userId`,`creatorId`,`placeName`,`startTime`,`maxPeople`,`joinedCount`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedActivityEntity) {
        statement.bindText(1, entity.activityId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.creatorId)
        statement.bindText(4, entity.placeName)
        statement.bindLong(5, entity.startTime)
        statement.bindLong(6, entity.maxPeople.toLong())
        statement.bindLong(7, entity.joinedCount.toLong())
        statement.bindLong(8, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedActivityEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_activities` SET `activityId` = ?,`userId` = ?,`creatorId` = ?,`placeName` = ?,`startTime` = ?,`maxPeople` = ?,`joinedCount` = ?,`updatedAt` = ? WHERE `activityId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedActivityEntity) {
        statement.bindText(1, entity.activityId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.creatorId)
        statement.bindText(4, entity.placeName)
        statement.bindLong(5, entity.startTime)
        statement.bindLong(6, entity.maxPeople.toLong())
        statement.bindLong(7, entity.joinedCount.toLong())
        statement.bindLong(8, entity.updatedAt)
        statement.bindText(9, entity.activityId)
      }
    })
    this.__upsertAdapterOfCachedGroupEntity = EntityUpsertAdapter<CachedGroupEntity>(object : EntityInsertAdapter<CachedGroupEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_groups` (`groupId`,`userId`,`ownerId`,`name`,`memberCount`,`updatedAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedGroupEntity) {
        statement.bindText(1, entity.groupId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.ownerId)
        statement.bindText(4, entity.name)
        statement.bindLong(5, entity.memberCount.toLong())
        statement.bindLong(6, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedGroupEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_groups` SET `groupId` = ?,`userId` = ?,`ownerId` = ?,`name` = ?,`memberCount` = ?,`updatedAt` = ? WHERE `groupId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedGroupEntity) {
        statement.bindText(1, entity.groupId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.ownerId)
        statement.bindText(4, entity.name)
        statement.bindLong(5, entity.memberCount.toLong())
        statement.bindLong(6, entity.updatedAt)
        statement.bindText(7, entity.groupId)
      }
    })
    this.__upsertAdapterOfCachedConversationEntity =
        EntityUpsertAdapter<CachedConversationEntity>(object : EntityInsertAdapter<CachedConversationEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_conversations` (`conversationId`,`userId`,`peerId`,`peerDisplayName`,`lastMessagePreview`,`unreadCount`,`updatedAt`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedConversationEntity) {
        statement.bindText(1, entity.conversationId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.peerId)
        statement.bindText(4, entity.peerDisplayName)
        statement.bindText(5, entity.lastMessagePreview)
        statement.bindLong(6, entity.unreadCount.toLong())
        statement.bindLong(7, entity.updatedAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedConversationEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_conversations` SET `conversationId` = ?,`userId` = ?,`peerId` = ?,`peerDisplayName` = ?,`lastMessagePreview` = ?,`unreadCount` = ?,`updatedAt` = ? WHERE `conversationId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedConversationEntity) {
        statement.bindText(1, entity.conversationId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.peerId)
        statement.bindText(4, entity.peerDisplayName)
        statement.bindText(5, entity.lastMessagePreview)
        statement.bindLong(6, entity.unreadCount.toLong())
        statement.bindLong(7, entity.updatedAt)
        statement.bindText(8, entity.conversationId)
      }
    })
    this.__upsertAdapterOfCachedMessageEntity = EntityUpsertAdapter<CachedMessageEntity>(object : EntityInsertAdapter<CachedMessageEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `cached_messages` (`messageId`,`userId`,`conversationId`,`senderId`,`content`,`createdAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CachedMessageEntity) {
        statement.bindText(1, entity.messageId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.conversationId)
        statement.bindText(4, entity.senderId)
        statement.bindText(5, entity.content)
        statement.bindText(6, entity.createdAt)
      }
    }, object : EntityDeleteOrUpdateAdapter<CachedMessageEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `cached_messages` SET `messageId` = ?,`userId` = ?,`conversationId` = ?,`senderId` = ?,`content` = ?,`createdAt` = ? WHERE `messageId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CachedMessageEntity) {
        statement.bindText(1, entity.messageId)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.conversationId)
        statement.bindText(4, entity.senderId)
        statement.bindText(5, entity.content)
        statement.bindText(6, entity.createdAt)
        statement.bindText(7, entity.messageId)
      }
    })
    this.__upsertAdapterOfSyncStateEntity = EntityUpsertAdapter<SyncStateEntity>(object : EntityInsertAdapter<SyncStateEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `sync_state` (`userId`,`scope`,`lastSyncedAt`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.scope)
        val _tmpLastSyncedAt: Long? = entity.lastSyncedAt
        if (_tmpLastSyncedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastSyncedAt)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<SyncStateEntity>() {
      protected override fun createQuery(): String =
          "UPDATE `sync_state` SET `userId` = ?,`scope` = ?,`lastSyncedAt` = ? WHERE `userId` = ? AND `scope` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SyncStateEntity) {
        statement.bindText(1, entity.userId)
        statement.bindText(2, entity.scope)
        val _tmpLastSyncedAt: Long? = entity.lastSyncedAt
        if (_tmpLastSyncedAt == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpLastSyncedAt)
        }
        statement.bindText(4, entity.userId)
        statement.bindText(5, entity.scope)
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
    val _sql: String = "SELECT * FROM cached_profiles WHERE userId = ?"
    return createFlow(db, false, arrayOf("cached_profiles")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedProfileEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpBio: String?
          if (_stmt.isNull(_columnIndexOfBio)) {
            _tmpBio = null
          } else {
            _tmpBio = _stmt.getText(_columnIndexOfBio)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedProfileEntity(_tmpUserId,_tmpEmail,_tmpDisplayName,_tmpBio,_tmpPhotoUrl,_tmpUpdatedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun profile(userId: String): CachedProfileEntity? {
    val _sql: String = "SELECT * FROM cached_profiles WHERE userId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
        val _columnIndexOfPhotoUrl: Int = getColumnIndexOrThrow(_stmt, "photoUrl")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedProfileEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpEmail: String?
          if (_stmt.isNull(_columnIndexOfEmail)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          }
          val _tmpDisplayName: String
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          val _tmpBio: String?
          if (_stmt.isNull(_columnIndexOfBio)) {
            _tmpBio = null
          } else {
            _tmpBio = _stmt.getText(_columnIndexOfBio)
          }
          val _tmpPhotoUrl: String?
          if (_stmt.isNull(_columnIndexOfPhotoUrl)) {
            _tmpPhotoUrl = null
          } else {
            _tmpPhotoUrl = _stmt.getText(_columnIndexOfPhotoUrl)
          }
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedProfileEntity(_tmpUserId,_tmpEmail,_tmpDisplayName,_tmpBio,_tmpPhotoUrl,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeDiscovery(userId: String): Flow<CachedDiscoveryEntity?> {
    val _sql: String = "SELECT * FROM cached_discovery WHERE userId = ?"
    return createFlow(db, false, arrayOf("cached_discovery")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCityId: Int = getColumnIndexOrThrow(_stmt, "cityId")
        val _columnIndexOfCityName: Int = getColumnIndexOrThrow(_stmt, "cityName")
        val _columnIndexOfMinAge: Int = getColumnIndexOrThrow(_stmt, "minAge")
        val _columnIndexOfMaxAge: Int = getColumnIndexOrThrow(_stmt, "maxAge")
        val _columnIndexOfMaxDistanceKm: Int = getColumnIndexOrThrow(_stmt, "maxDistanceKm")
        val _columnIndexOfActivitySlug: Int = getColumnIndexOrThrow(_stmt, "activitySlug")
        val _columnIndexOfPlaceFilterScope: Int = getColumnIndexOrThrow(_stmt, "placeFilterScope")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedDiscoveryEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpCityId: String?
          if (_stmt.isNull(_columnIndexOfCityId)) {
            _tmpCityId = null
          } else {
            _tmpCityId = _stmt.getText(_columnIndexOfCityId)
          }
          val _tmpCityName: String?
          if (_stmt.isNull(_columnIndexOfCityName)) {
            _tmpCityName = null
          } else {
            _tmpCityName = _stmt.getText(_columnIndexOfCityName)
          }
          val _tmpMinAge: Int
          _tmpMinAge = _stmt.getLong(_columnIndexOfMinAge).toInt()
          val _tmpMaxAge: Int
          _tmpMaxAge = _stmt.getLong(_columnIndexOfMaxAge).toInt()
          val _tmpMaxDistanceKm: Int
          _tmpMaxDistanceKm = _stmt.getLong(_columnIndexOfMaxDistanceKm).toInt()
          val _tmpActivitySlug: String?
          if (_stmt.isNull(_columnIndexOfActivitySlug)) {
            _tmpActivitySlug = null
          } else {
            _tmpActivitySlug = _stmt.getText(_columnIndexOfActivitySlug)
          }
          val _tmpPlaceFilterScope: String
          _tmpPlaceFilterScope = _stmt.getText(_columnIndexOfPlaceFilterScope)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedDiscoveryEntity(_tmpUserId,_tmpCityId,_tmpCityName,_tmpMinAge,_tmpMaxAge,_tmpMaxDistanceKm,_tmpActivitySlug,_tmpPlaceFilterScope,_tmpUpdatedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun discovery(userId: String): CachedDiscoveryEntity? {
    val _sql: String = "SELECT * FROM cached_discovery WHERE userId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCityId: Int = getColumnIndexOrThrow(_stmt, "cityId")
        val _columnIndexOfCityName: Int = getColumnIndexOrThrow(_stmt, "cityName")
        val _columnIndexOfMinAge: Int = getColumnIndexOrThrow(_stmt, "minAge")
        val _columnIndexOfMaxAge: Int = getColumnIndexOrThrow(_stmt, "maxAge")
        val _columnIndexOfMaxDistanceKm: Int = getColumnIndexOrThrow(_stmt, "maxDistanceKm")
        val _columnIndexOfActivitySlug: Int = getColumnIndexOrThrow(_stmt, "activitySlug")
        val _columnIndexOfPlaceFilterScope: Int = getColumnIndexOrThrow(_stmt, "placeFilterScope")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: CachedDiscoveryEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpCityId: String?
          if (_stmt.isNull(_columnIndexOfCityId)) {
            _tmpCityId = null
          } else {
            _tmpCityId = _stmt.getText(_columnIndexOfCityId)
          }
          val _tmpCityName: String?
          if (_stmt.isNull(_columnIndexOfCityName)) {
            _tmpCityName = null
          } else {
            _tmpCityName = _stmt.getText(_columnIndexOfCityName)
          }
          val _tmpMinAge: Int
          _tmpMinAge = _stmt.getLong(_columnIndexOfMinAge).toInt()
          val _tmpMaxAge: Int
          _tmpMaxAge = _stmt.getLong(_columnIndexOfMaxAge).toInt()
          val _tmpMaxDistanceKm: Int
          _tmpMaxDistanceKm = _stmt.getLong(_columnIndexOfMaxDistanceKm).toInt()
          val _tmpActivitySlug: String?
          if (_stmt.isNull(_columnIndexOfActivitySlug)) {
            _tmpActivitySlug = null
          } else {
            _tmpActivitySlug = _stmt.getText(_columnIndexOfActivitySlug)
          }
          val _tmpPlaceFilterScope: String
          _tmpPlaceFilterScope = _stmt.getText(_columnIndexOfPlaceFilterScope)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = CachedDiscoveryEntity(_tmpUserId,_tmpCityId,_tmpCityName,_tmpMinAge,_tmpMaxAge,_tmpMaxDistanceKm,_tmpActivitySlug,_tmpPlaceFilterScope,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeActivities(userId: String): Flow<List<CachedActivityEntity>> {
    val _sql: String = "SELECT * FROM cached_activities WHERE userId = ? ORDER BY updatedAt DESC"
    return createFlow(db, false, arrayOf("cached_activities")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfActivityId: Int = getColumnIndexOrThrow(_stmt, "activityId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCreatorId: Int = getColumnIndexOrThrow(_stmt, "creatorId")
        val _columnIndexOfPlaceName: Int = getColumnIndexOrThrow(_stmt, "placeName")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfMaxPeople: Int = getColumnIndexOrThrow(_stmt, "maxPeople")
        val _columnIndexOfJoinedCount: Int = getColumnIndexOrThrow(_stmt, "joinedCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CachedActivityEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedActivityEntity
          val _tmpActivityId: String
          _tmpActivityId = _stmt.getText(_columnIndexOfActivityId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpCreatorId: String
          _tmpCreatorId = _stmt.getText(_columnIndexOfCreatorId)
          val _tmpPlaceName: String
          _tmpPlaceName = _stmt.getText(_columnIndexOfPlaceName)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpMaxPeople: Int
          _tmpMaxPeople = _stmt.getLong(_columnIndexOfMaxPeople).toInt()
          val _tmpJoinedCount: Int
          _tmpJoinedCount = _stmt.getLong(_columnIndexOfJoinedCount).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CachedActivityEntity(_tmpActivityId,_tmpUserId,_tmpCreatorId,_tmpPlaceName,_tmpStartTime,_tmpMaxPeople,_tmpJoinedCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun activities(userId: String): List<CachedActivityEntity> {
    val _sql: String = "SELECT * FROM cached_activities WHERE userId = ? ORDER BY updatedAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfActivityId: Int = getColumnIndexOrThrow(_stmt, "activityId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCreatorId: Int = getColumnIndexOrThrow(_stmt, "creatorId")
        val _columnIndexOfPlaceName: Int = getColumnIndexOrThrow(_stmt, "placeName")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfMaxPeople: Int = getColumnIndexOrThrow(_stmt, "maxPeople")
        val _columnIndexOfJoinedCount: Int = getColumnIndexOrThrow(_stmt, "joinedCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CachedActivityEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedActivityEntity
          val _tmpActivityId: String
          _tmpActivityId = _stmt.getText(_columnIndexOfActivityId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpCreatorId: String
          _tmpCreatorId = _stmt.getText(_columnIndexOfCreatorId)
          val _tmpPlaceName: String
          _tmpPlaceName = _stmt.getText(_columnIndexOfPlaceName)
          val _tmpStartTime: Long
          _tmpStartTime = _stmt.getLong(_columnIndexOfStartTime)
          val _tmpMaxPeople: Int
          _tmpMaxPeople = _stmt.getLong(_columnIndexOfMaxPeople).toInt()
          val _tmpJoinedCount: Int
          _tmpJoinedCount = _stmt.getLong(_columnIndexOfJoinedCount).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CachedActivityEntity(_tmpActivityId,_tmpUserId,_tmpCreatorId,_tmpPlaceName,_tmpStartTime,_tmpMaxPeople,_tmpJoinedCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeGroups(userId: String): Flow<List<CachedGroupEntity>> {
    val _sql: String = "SELECT * FROM cached_groups WHERE userId = ? ORDER BY updatedAt DESC"
    return createFlow(db, false, arrayOf("cached_groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CachedGroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedGroupEntity
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpMemberCount: Int
          _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CachedGroupEntity(_tmpGroupId,_tmpUserId,_tmpOwnerId,_tmpName,_tmpMemberCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun groups(userId: String): List<CachedGroupEntity> {
    val _sql: String = "SELECT * FROM cached_groups WHERE userId = ? ORDER BY updatedAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfOwnerId: Int = getColumnIndexOrThrow(_stmt, "ownerId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMemberCount: Int = getColumnIndexOrThrow(_stmt, "memberCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CachedGroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedGroupEntity
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpOwnerId: String
          _tmpOwnerId = _stmt.getText(_columnIndexOfOwnerId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpMemberCount: Int
          _tmpMemberCount = _stmt.getLong(_columnIndexOfMemberCount).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CachedGroupEntity(_tmpGroupId,_tmpUserId,_tmpOwnerId,_tmpName,_tmpMemberCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeConversations(userId: String): Flow<List<CachedConversationEntity>> {
    val _sql: String = "SELECT * FROM cached_conversations WHERE userId = ? ORDER BY updatedAt DESC"
    return createFlow(db, false, arrayOf("cached_conversations")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfPeerId: Int = getColumnIndexOrThrow(_stmt, "peerId")
        val _columnIndexOfPeerDisplayName: Int = getColumnIndexOrThrow(_stmt, "peerDisplayName")
        val _columnIndexOfLastMessagePreview: Int = getColumnIndexOrThrow(_stmt,
            "lastMessagePreview")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CachedConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedConversationEntity
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpPeerId: String
          _tmpPeerId = _stmt.getText(_columnIndexOfPeerId)
          val _tmpPeerDisplayName: String
          _tmpPeerDisplayName = _stmt.getText(_columnIndexOfPeerDisplayName)
          val _tmpLastMessagePreview: String
          _tmpLastMessagePreview = _stmt.getText(_columnIndexOfLastMessagePreview)
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CachedConversationEntity(_tmpConversationId,_tmpUserId,_tmpPeerId,_tmpPeerDisplayName,_tmpLastMessagePreview,_tmpUnreadCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun conversations(userId: String): List<CachedConversationEntity> {
    val _sql: String = "SELECT * FROM cached_conversations WHERE userId = ? ORDER BY updatedAt DESC"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfPeerId: Int = getColumnIndexOrThrow(_stmt, "peerId")
        val _columnIndexOfPeerDisplayName: Int = getColumnIndexOrThrow(_stmt, "peerDisplayName")
        val _columnIndexOfLastMessagePreview: Int = getColumnIndexOrThrow(_stmt,
            "lastMessagePreview")
        val _columnIndexOfUnreadCount: Int = getColumnIndexOrThrow(_stmt, "unreadCount")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<CachedConversationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedConversationEntity
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpPeerId: String
          _tmpPeerId = _stmt.getText(_columnIndexOfPeerId)
          val _tmpPeerDisplayName: String
          _tmpPeerDisplayName = _stmt.getText(_columnIndexOfPeerDisplayName)
          val _tmpLastMessagePreview: String
          _tmpLastMessagePreview = _stmt.getText(_columnIndexOfLastMessagePreview)
          val _tmpUnreadCount: Int
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = CachedConversationEntity(_tmpConversationId,_tmpUserId,_tmpPeerId,_tmpPeerDisplayName,_tmpLastMessagePreview,_tmpUnreadCount,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeMessages(userId: String, conversationId: String):
      Flow<List<CachedMessageEntity>> {
    val _sql: String =
        "SELECT * FROM cached_messages WHERE userId = ? AND conversationId = ? ORDER BY createdAt"
    return createFlow(db, false, arrayOf("cached_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CachedMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedMessageEntity
          val _tmpMessageId: String
          _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          _item = CachedMessageEntity(_tmpMessageId,_tmpUserId,_tmpConversationId,_tmpSenderId,_tmpContent,_tmpCreatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun messages(userId: String, conversationId: String):
      List<CachedMessageEntity> {
    val _sql: String =
        "SELECT * FROM cached_messages WHERE userId = ? AND conversationId = ? ORDER BY createdAt"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, conversationId)
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfConversationId: Int = getColumnIndexOrThrow(_stmt, "conversationId")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CachedMessageEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CachedMessageEntity
          val _tmpMessageId: String
          _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpConversationId: String
          _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          _item = CachedMessageEntity(_tmpMessageId,_tmpUserId,_tmpConversationId,_tmpSenderId,_tmpContent,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeSyncState(userId: String, scope: String): Flow<SyncStateEntity?> {
    val _sql: String = "SELECT * FROM sync_state WHERE userId = ? AND scope = ?"
    return createFlow(db, false, arrayOf("sync_state")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, scope)
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfScope: Int = getColumnIndexOrThrow(_stmt, "scope")
        val _columnIndexOfLastSyncedAt: Int = getColumnIndexOrThrow(_stmt, "lastSyncedAt")
        val _result: SyncStateEntity?
        if (_stmt.step()) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(_columnIndexOfUserId)
          val _tmpScope: String
          _tmpScope = _stmt.getText(_columnIndexOfScope)
          val _tmpLastSyncedAt: Long?
          if (_stmt.isNull(_columnIndexOfLastSyncedAt)) {
            _tmpLastSyncedAt = null
          } else {
            _tmpLastSyncedAt = _stmt.getLong(_columnIndexOfLastSyncedAt)
          }
          _result = SyncStateEntity(_tmpUserId,_tmpScope,_tmpLastSyncedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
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
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, userId)
        _argIndex = 2
        _stmt.bindText(_argIndex, conversationId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredColumnConverters(): List<KClass<*>> = emptyList()

    public fun getRequiredDaoReturnTypeConverters(): List<KClass<*>> = emptyList()
  }
}
