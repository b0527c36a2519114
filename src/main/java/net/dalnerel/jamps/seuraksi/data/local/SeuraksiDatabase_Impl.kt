package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.InvalidationTracker
import androidx.room3.RoomOpenDelegate
import androidx.room3.util.performClear
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/**
 * The class Room.databaseBuilder looks up by name for SeuraksiDatabase. It supplies the open
 * delegate, the tracker over the seven cached tables and the single CacheDao_Impl.
 */
internal class SeuraksiDatabase_Impl : SeuraksiDatabase() {
  private val _cacheDao: Lazy<CacheDao> = lazy { CacheDao_Impl(this) }

  override fun createOpenDelegate(): RoomOpenDelegate = SeuraksiDatabaseOpenDelegate(this)

  override fun createInvalidationTracker(): InvalidationTracker =
      InvalidationTracker(this, mutableMapOf(), mutableMapOf(), *TABLES)

  override suspend fun clearAllTables() {
    performClear(this, false, *TABLES)
  }

  override fun getRequiredColumnTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
      mapOf(CacheDao::class to CacheDao_Impl.getRequiredColumnConverters())

  override fun getRequiredDaoReturnTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> =
      mapOf(CacheDao::class to CacheDao_Impl.getRequiredDaoReturnTypeConverters())

  override fun cacheDao(): CacheDao = _cacheDao.value

  /** Hands the protected tracker set-up on to SeuraksiDatabaseOpenDelegate.onOpen. */
  internal suspend fun initInvalidationTracker(connection: SQLiteConnection) =
      internalInitInvalidationTracker(connection)

  private companion object {
    val TABLES = arrayOf(
        "cached_profiles", "cached_discovery", "cached_activities", "cached_groups",
        "cached_conversations", "cached_messages", "sync_state",
    )
  }
}
