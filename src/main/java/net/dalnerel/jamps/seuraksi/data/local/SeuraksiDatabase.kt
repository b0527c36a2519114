/*
 * Declares the Room database over the six cache tables and the sync-state table, and hands out one
 * shared instance per process.
 */
package net.dalnerel.jamps.seuraksi.data.local

import android.content.Context
import androidx.room3.Database
import androidx.room3.Room
import androidx.room3.RoomDatabase
import androidx.sqlite.driver.AndroidSQLiteDriver

@Database(
    entities = [
        CachedProfileEntity::class,
        CachedGroupEntity::class,
        CachedDiscoveryEntity::class,
        CachedActivityEntity::class,
        CachedConversationEntity::class,
        CachedMessageEntity::class,
        SyncStateEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
internal abstract class SeuraksiDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao

    companion object {
        /**
         * Volatile makes an instance written under the lock visible to the unlocked first read in
         * get.
         */
        @Volatile
        private var instance: SeuraksiDatabase? = null

        fun get(context: Context): SeuraksiDatabase {
            // The second null check inside synchronized stops two racing threads from each
            // building a database.
            return instance ?: synchronized(this) {
                // Using applicationContext keeps the singleton from holding a shorter-lived
                // context.
                instance ?: Room.databaseBuilder<SeuraksiDatabase>(
                    context.applicationContext,
                    "seuraksi.db",
                ).setDriver(AndroidSQLiteDriver()).build().also { instance = it }
            }
        }
    }
}
