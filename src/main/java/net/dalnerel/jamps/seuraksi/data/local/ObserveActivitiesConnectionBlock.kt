/*
 * Reads every row of the given query for the bound user id into a list of activity entities,
 * mapping userId, id, payload and updatedAt by name.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

internal suspend fun observeActivitiesConnectionBlock(
  connection: SQLiteConnection,
  sql: String,
  userId: String,
): List<CachedActivityEntity> {
  // The statement is prepared once and closed in the finally block, so it is released even when a
  // column lookup or a row read throws.
  val stmt = connection.prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    val _columnIndexOfUserId = getColumnIndexOrThrow(stmt, "userId")
    val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
    val _columnIndexOfPayload = getColumnIndexOrThrow(stmt, "payload")
    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
    val _result = mutableListOf<CachedActivityEntity>()
    while (stmt.step()) {
      val _item: CachedActivityEntity
      val _tmpUserId: String
      _tmpUserId = stmt.getText(_columnIndexOfUserId)
      val _tmpId: String
      _tmpId = stmt.getText(_columnIndexOfId)
      val _tmpPayload: String
      _tmpPayload = stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
      _item = CachedActivityEntity(_tmpUserId,_tmpId,_tmpPayload,_tmpUpdatedAt)
      _result.add(_item)
    }
    // A query with no matching rows returns an empty list.
    return _result
  } finally {
      stmt.close()
  }
}
