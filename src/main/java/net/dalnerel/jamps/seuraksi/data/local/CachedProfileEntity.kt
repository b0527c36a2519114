/*
 * Caches one profile payload string per user, keyed by userId alone.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.Entity

@Entity(tableName = "cached_profiles", primaryKeys = ["userId"])
internal data class CachedProfileEntity(
    val userId: String,
    val payload: String,
    val updatedAt: Long,
)
