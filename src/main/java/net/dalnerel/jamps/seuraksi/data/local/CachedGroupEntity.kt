/*
 * Caches one payload string per user and group id; the userId, updatedAt index supports per-user,
 * time-ordered lookups.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.Entity
import androidx.room3.Index

@Entity(
    tableName = "cached_groups",
    primaryKeys = ["userId", "id"],
    indices = [Index("userId", "updatedAt")],
)
internal data class CachedGroupEntity(
    val userId: String,
    val id: String,
    val payload: String,
    val updatedAt: Long,
)
