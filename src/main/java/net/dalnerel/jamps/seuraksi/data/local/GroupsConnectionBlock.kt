/*
 * Collects each row of the given query, filtered by the bound user id, into a list of group
 * entities, reading userId, id and payload as text and updatedAt as a Long; the finally block
 * closes the statement on every path.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

internal suspend fun groupsConnectionBlock(
  connection: SQLiteConnection,
  sql: String,
  userId: String,
): List<CachedGroupEntity> {
  val stmt = connection.prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    val _columnIndexOfUserId = getColumnIndexOrThrow(stmt, "userId")
    val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
    val _columnIndexOfPayload = getColumnIndexOrThrow(stmt, "payload")
    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
    val _result = mutableListOf<CachedGroupEntity>()
    // step returns false once rows run out, so a query that matches nothing returns an empty list.
    while (stmt.step()) {
      val _item: CachedGroupEntity
      val _tmpUserId: String
      _tmpUserId = stmt.getText(_columnIndexOfUserId)
      val _tmpId: String
      _tmpId = stmt.getText(_columnIndexOfId)
      val _tmpPayload: String
      _tmpPayload = stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
      _item = CachedGroupEntity(_tmpUserId,_tmpId,_tmpPayload,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
      stmt.close()
  }
}
