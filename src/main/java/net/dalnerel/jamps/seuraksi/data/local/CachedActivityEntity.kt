/*
 * Caches one payload string per user and activity id; the userId, updatedAt index supports
 * per-user, time-ordered lookups.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.Entity
import androidx.room3.Index

@Entity(
    tableName = "cached_activities",
    primaryKeys = ["userId", "id"],
    indices = [Index("userId", "updatedAt")],
)
internal data class CachedActivityEntity(
    val userId: String,
    val id: String,
    val payload: String,
    val updatedAt: Long,
)
