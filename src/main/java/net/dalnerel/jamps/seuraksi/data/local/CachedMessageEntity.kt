/*
 * Caches message payloads keyed by user, conversation and id; the index orders each conversation's
 * rows by createdAt, which sorts as text.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.Entity
import androidx.room3.Index

@Entity(
    tableName = "cached_messages",
    primaryKeys = ["userId", "conversationId", "id"],
    indices = [Index("userId", "conversationId", "createdAt")],
)
internal data class CachedMessageEntity(
    val userId: String,
    val conversationId: String,
    val id: String,
    val payload: String,
    val createdAt: String,
    val updatedAt: Long,
)
