/*
 * Defines the SQLite schema for a local cache, and the library calls these hooks while it opens,
 * creates or migrates the database. The cache has six tables that each hold a text payload per
 * user, plus a table that records sync results per user and scope. createAllTables builds the
 * tables and stamps them with the identity hash, and dropAllTables removes the same tables by
 * name. onValidateSchema compares the live table shapes against the expected ones and reports the
 * first difference. onOpen hands each opened connection to the owning database's invalidation
 * tracker.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.RoomOpenDelegate
import androidx.room3.util.TableInfo
import androidx.room3.util.TableInfo.Companion.read
import androidx.room3.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * The constructor takes the schema version 1, then the identity hash, then a legacy hash. The
 * identity hash must equal the literal written into room_master_table by createAllTables, so any
 * change to the tables needs both strings updated together.
 */
internal class SeuraksiDatabaseOpenDelegate(
  private val db: SeuraksiDatabase_Impl,
) : RoomOpenDelegate(1, "8d4b2a0dee1e0ea49826525d8699df8e",
    "0957372082f2009790ddc0160ff56656") {
  /**
   * Every statement uses IF NOT EXISTS, so running it against a file that already has some of
   * these tables skips those tables and leaves their rows alone. Column order and types here must
   * match onValidateSchema exactly, or validation fails on the next check.
   */
  public override suspend fun createAllTables(connection: SQLiteConnection): Unit {
    // cached_profiles and cached_discovery are keyed on userId alone, so each user has at most one
    // row. A write with a userId that already exists must replace the row rather than add a second
    // one.
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS `cached_profiles` (`userId` TEXT NOT NULL, `payload` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS `cached_discovery` (`userId` TEXT NOT NULL, `payload` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
    // These tables use a composite key (userId, id), so the same id can appear under different
    // users without a clash. Each row keeps its payload as opaque TEXT together with an INTEGER
    // updatedAt.
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS `cached_activities` (`userId` TEXT NOT NULL, `id` TEXT NOT NULL, `payload` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `id`))")
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS `cached_groups` (`userId` TEXT NOT NULL, `id` TEXT NOT NULL, `payload` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `id`))")
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS `cached_conversations` (`userId` TEXT NOT NULL, `id` TEXT NOT NULL, `payload` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `id`))")
    // The message key has three parts, so a message id only needs to be unique within one user's
    // conversation. createdAt is stored as TEXT, while updatedAt is an INTEGER like in the other
    // tables.
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS `cached_messages` (`userId` TEXT NOT NULL, `conversationId` TEXT NOT NULL, `id` TEXT NOT NULL, `payload` TEXT NOT NULL, `createdAt` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`userId`, `conversationId`, `id`))")
    // lastSuccessAt and lastError are the only nullable columns in the schema. A row can therefore
    // exist for a (userId, scope) pair before any success or any error has been recorded.
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS `sync_state` (`userId` TEXT NOT NULL, `scope` TEXT NOT NULL, `lastSuccessAt` INTEGER, `lastError` TEXT, PRIMARY KEY(`userId`, `scope`))")
    // The library reads this bookkeeping table on later opens to check that the stored hash still
    // matches the delegate's hash.
    connection.execSQL(
        "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
    // Using a fixed id with INSERT OR REPLACE keeps exactly one row, so re-running the create step
    // overwrites the hash instead of adding rows.
    connection.execSQL(
        "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8d4b2a0dee1e0ea49826525d8699df8e')")
  }

  /**
   * Drops only the seven cache tables listed in createAllTables, leaving room_master_table in
   * place. A table added to createAllTables must also be added here, or it would survive a
   * destructive reset.
   */
  public override suspend fun dropAllTables(connection: SQLiteConnection): Unit {
    connection.execSQL("DROP TABLE IF EXISTS `cached_profiles`")
    connection.execSQL("DROP TABLE IF EXISTS `cached_discovery`")
    connection.execSQL("DROP TABLE IF EXISTS `cached_activities`")
    connection.execSQL("DROP TABLE IF EXISTS `cached_groups`")
    connection.execSQL("DROP TABLE IF EXISTS `cached_conversations`")
    connection.execSQL("DROP TABLE IF EXISTS `cached_messages`")
    connection.execSQL("DROP TABLE IF EXISTS `sync_state`")
  }

  public override suspend fun onCreate(connection: SQLiteConnection): Unit {
  }

  /**
   * Runs on each open, after any create or migrate step, so the tracker is bound to the live
   * connection before queries start watching tables for changes.
   */
  public override suspend fun onOpen(connection: SQLiteConnection): Unit {
    db.initInvalidationTracker(connection)
  }

  /**
   * Clears the library's FTS content-sync triggers before migration statements run. None of the
   * tables created here are FTS tables.
   */
  public override suspend fun onPreMigrate(connection: SQLiteConnection): Unit {
    dropFtsSyncTriggers(connection)
  }

  public override suspend fun onPostMigrate(connection: SQLiteConnection): Unit {
  }

  /**
   * Each block follows the same four steps: build the expected columns, wrap them in a TableInfo
   * with no foreign keys and no indices, read the actual table with read, and compare the two. The
   * method returns on the first mismatch, so later tables go unchecked until that one is fixed. It
   * returns success only when all seven tables match.
   */
  public override suspend fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
    val _columnsCachedProfiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
    // The Column arguments are name, declared type, not-null flag, primary-key position, default
    // value and origin. A position of 0 marks a column outside the key, and 1 marks the first key
    // column. In this table only userId is in the key.
    _columnsCachedProfiles.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedProfiles.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedProfiles.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCachedProfiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesCachedProfiles: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoCachedProfiles: TableInfo = TableInfo("cached_profiles", _columnsCachedProfiles,
        _foreignKeysCachedProfiles, _indicesCachedProfiles)
    val _existingCachedProfiles: TableInfo = read(connection, "cached_profiles")
    // The failure message names the table and its entity class, then prints the Expected and Found
    // TableInfo one after the other, so a drift such as a missing column shows up as a difference
    // between the two dumps.
    if (!_infoCachedProfiles.equals(_existingCachedProfiles)) {
      return ValidationResult(false,
          """
          |cached_profiles(net.dalnerel.jamps.seuraksi.data.local.CachedProfileEntity).
          | Expected:
          |${_infoCachedProfiles}
          | Found:
          |${_existingCachedProfiles}
          """.trimMargin())
    }
    val _columnsCachedDiscovery: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCachedDiscovery.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedDiscovery.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedDiscovery.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCachedDiscovery: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesCachedDiscovery: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoCachedDiscovery: TableInfo = TableInfo("cached_discovery", _columnsCachedDiscovery,
        _foreignKeysCachedDiscovery, _indicesCachedDiscovery)
    val _existingCachedDiscovery: TableInfo = read(connection, "cached_discovery")
    if (!_infoCachedDiscovery.equals(_existingCachedDiscovery)) {
      return ValidationResult(false,
          """
          |cached_discovery(net.dalnerel.jamps.seuraksi.data.local.CachedDiscoveryEntity).
          | Expected:
          |${_infoCachedDiscovery}
          | Found:
          |${_existingCachedDiscovery}
          """.trimMargin())
    }
    // The key positions follow the PRIMARY KEY clause order in createAllTables, with userId at 1
    // and id at 2. Swapping them in either place would make the TableInfo comparison fail.
    val _columnsCachedActivities: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCachedActivities.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedActivities.put("id", TableInfo.Column("id", "TEXT", true, 2, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedActivities.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedActivities.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCachedActivities: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesCachedActivities: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoCachedActivities: TableInfo = TableInfo("cached_activities", _columnsCachedActivities,
        _foreignKeysCachedActivities, _indicesCachedActivities)
    val _existingCachedActivities: TableInfo = read(connection, "cached_activities")
    if (!_infoCachedActivities.equals(_existingCachedActivities)) {
      return ValidationResult(false,
          """
          |cached_activities(net.dalnerel.jamps.seuraksi.data.local.CachedActivityEntity).
          | Expected:
          |${_infoCachedActivities}
          | Found:
          |${_existingCachedActivities}
          """.trimMargin())
    }
    val _columnsCachedGroups: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCachedGroups.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedGroups.put("id", TableInfo.Column("id", "TEXT", true, 2, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedGroups.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedGroups.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCachedGroups: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesCachedGroups: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoCachedGroups: TableInfo = TableInfo("cached_groups", _columnsCachedGroups,
        _foreignKeysCachedGroups, _indicesCachedGroups)
    val _existingCachedGroups: TableInfo = read(connection, "cached_groups")
    if (!_infoCachedGroups.equals(_existingCachedGroups)) {
      return ValidationResult(false,
          """
          |cached_groups(net.dalnerel.jamps.seuraksi.data.local.CachedGroupEntity).
          | Expected:
          |${_infoCachedGroups}
          | Found:
          |${_existingCachedGroups}
          """.trimMargin())
    }
    val _columnsCachedConversations: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCachedConversations.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedConversations.put("id", TableInfo.Column("id", "TEXT", true, 2, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedConversations.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedConversations.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCachedConversations: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesCachedConversations: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoCachedConversations: TableInfo = TableInfo("cached_conversations",
        _columnsCachedConversations, _foreignKeysCachedConversations, _indicesCachedConversations)
    val _existingCachedConversations: TableInfo = read(connection, "cached_conversations")
    if (!_infoCachedConversations.equals(_existingCachedConversations)) {
      return ValidationResult(false,
          """
          |cached_conversations(net.dalnerel.jamps.seuraksi.data.local.CachedConversationEntity).
          | Expected:
          |${_infoCachedConversations}
          | Found:
          |${_existingCachedConversations}
          """.trimMargin())
    }
    // This table has the only three-column key, with positions userId=1, conversationId=2 and
    // id=3. It also has the only TEXT timestamp, createdAt, which sits outside the key with
    // position 0.
    val _columnsCachedMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsCachedMessages.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedMessages.put("conversationId", TableInfo.Column("conversationId", "TEXT", true, 2,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedMessages.put("id", TableInfo.Column("id", "TEXT", true, 3, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedMessages.put("payload", TableInfo.Column("payload", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedMessages.put("createdAt", TableInfo.Column("createdAt", "TEXT", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsCachedMessages.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysCachedMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesCachedMessages: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoCachedMessages: TableInfo = TableInfo("cached_messages", _columnsCachedMessages,
        _foreignKeysCachedMessages, _indicesCachedMessages)
    val _existingCachedMessages: TableInfo = read(connection, "cached_messages")
    if (!_infoCachedMessages.equals(_existingCachedMessages)) {
      return ValidationResult(false,
          """
          |cached_messages(net.dalnerel.jamps.seuraksi.data.local.CachedMessageEntity).
          | Expected:
          |${_infoCachedMessages}
          | Found:
          |${_existingCachedMessages}
          """.trimMargin())
    }
    val _columnsSyncState: MutableMap<String, TableInfo.Column> = mutableMapOf()
    _columnsSyncState.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null,
        TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncState.put("scope", TableInfo.Column("scope", "TEXT", true, 2, null,
        TableInfo.CREATED_FROM_ENTITY))
    // The not-null flag is false here, matching the nullable columns in the CREATE statement.
    // Marking this column true would fail validation against a table created by createAllTables.
    _columnsSyncState.put("lastSuccessAt", TableInfo.Column("lastSuccessAt", "INTEGER", false, 0,
        null, TableInfo.CREATED_FROM_ENTITY))
    _columnsSyncState.put("lastError", TableInfo.Column("lastError", "TEXT", false, 0, null,
        TableInfo.CREATED_FROM_ENTITY))
    val _foreignKeysSyncState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
    val _indicesSyncState: MutableSet<TableInfo.Index> = mutableSetOf()
    val _infoSyncState: TableInfo = TableInfo("sync_state", _columnsSyncState, _foreignKeysSyncState,
        _indicesSyncState)
    val _existingSyncState: TableInfo = read(connection, "sync_state")
    if (!_infoSyncState.equals(_existingSyncState)) {
      return ValidationResult(false,
          """
          |sync_state(net.dalnerel.jamps.seuraksi.data.local.SyncStateEntity).
          | Expected:
          |${_infoSyncState}
          | Found:
          |${_existingSyncState}
          """.trimMargin())
    }
    // This point is reached only when every one of the seven blocks above found a matching table,
    // and the null message signals that nothing needs reporting.
    return ValidationResult(true, null)
  }
}
