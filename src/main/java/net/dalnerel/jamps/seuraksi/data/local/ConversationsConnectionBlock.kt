/*
 * Reads all rows of the given query, with the user id bound as parameter 1, into a list of
 * conversation entities built from four columns; the statement is closed in the finally block
 * whether the read completes or throws.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

internal suspend fun conversationsConnectionBlock(
  connection: SQLiteConnection,
  sql: String,
  userId: String,
): List<CachedConversationEntity> {
  val stmt = connection.prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    // Positions are resolved by name once before stepping, so the column order in the query does
    // not matter, but a missing column throws.
    val _columnIndexOfUserId = getColumnIndexOrThrow(stmt, "userId")
    val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
    val _columnIndexOfPayload = getColumnIndexOrThrow(stmt, "payload")
    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
    val _result = mutableListOf<CachedConversationEntity>()
    while (stmt.step()) {
      val _item: CachedConversationEntity
      val _tmpUserId: String
      _tmpUserId = stmt.getText(_columnIndexOfUserId)
      val _tmpId: String
      _tmpId = stmt.getText(_columnIndexOfId)
      val _tmpPayload: String
      _tmpPayload = stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
      _item = CachedConversationEntity(_tmpUserId,_tmpId,_tmpPayload,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
      stmt.close()
  }
}
