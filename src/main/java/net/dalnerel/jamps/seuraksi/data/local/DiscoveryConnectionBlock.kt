/*
 * Looks up one cached discovery entity for a user id by mapping three named columns of the first
 * result row, and closes the statement afterwards.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

internal suspend fun discoveryConnectionBlock(
  connection: SQLiteConnection,
  sql: String,
  userId: String,
): CachedDiscoveryEntity? {
  val stmt = connection.prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    val _columnIndexOfUserId = getColumnIndexOrThrow(stmt, "userId")
    val _columnIndexOfPayload = getColumnIndexOrThrow(stmt, "payload")
    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
    val _result: CachedDiscoveryEntity?
    if (stmt.step()) {
      val _tmpUserId: String
      _tmpUserId = stmt.getText(_columnIndexOfUserId)
      val _tmpPayload: String
      _tmpPayload = stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
      _result = CachedDiscoveryEntity(_tmpUserId,_tmpPayload,_tmpUpdatedAt)
    } else {
      _result = null
    }
    return _result
  } finally {
      stmt.close()
  }
}
