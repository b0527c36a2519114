/*
 * Caches a single discovery payload per user, because userId alone is the primary key.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.Entity

@Entity(tableName = "cached_discovery", primaryKeys = ["userId"])
internal data class CachedDiscoveryEntity(
    val userId: String,
    val payload: String,
    val updatedAt: Long,
)
