/*
 * Records, per user and sync scope, when sync last succeeded and its last error; both fields are
 * nullable.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.Entity

@Entity(tableName = "sync_state", primaryKeys = ["userId", "scope"])
data class SyncStateEntity(
    val userId: String,
    val scope: String,
    val lastSuccessAt: Long?,
    val lastError: String?,
)
