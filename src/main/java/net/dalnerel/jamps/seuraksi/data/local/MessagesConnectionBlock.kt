/*
 * Reads the cached messages selected by the given query for one user and one conversation into a
 * list of message entities, with the two ids bound in that order to parameters 1 and 2. Six
 * columns are located by name before the loop, each row becomes one entity, and the statement is
 * closed in the finally block even if a read throws.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.room3.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

internal suspend fun messagesConnectionBlock(
  connection: SQLiteConnection,
  sql: String,
  userId: String,
  conversationId: String,
): List<CachedMessageEntity> {
  val stmt = connection.prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    // Parameter indices are 1-based, so the conversation id goes to the second placeholder of the
    // query.
    argIndex = 2
    stmt.bindText(argIndex, conversationId)
    val _columnIndexOfUserId = getColumnIndexOrThrow(stmt, "userId")
    val _columnIndexOfConversationId = getColumnIndexOrThrow(stmt, "conversationId")
    val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
    val _columnIndexOfPayload = getColumnIndexOrThrow(stmt, "payload")
    val _columnIndexOfCreatedAt = getColumnIndexOrThrow(stmt, "createdAt")
    val _columnIndexOfUpdatedAt = getColumnIndexOrThrow(stmt, "updatedAt")
    val _result = mutableListOf<CachedMessageEntity>()
    while (stmt.step()) {
      val _item: CachedMessageEntity
      val _tmpUserId: String
      _tmpUserId = stmt.getText(_columnIndexOfUserId)
      val _tmpConversationId: String
      _tmpConversationId = stmt.getText(_columnIndexOfConversationId)
      val _tmpId: String
      _tmpId = stmt.getText(_columnIndexOfId)
      val _tmpPayload: String
      _tmpPayload = stmt.getText(_columnIndexOfPayload)
      // createdAt is read as text, while updatedAt is read as a Long.
      val _tmpCreatedAt: String
      _tmpCreatedAt = stmt.getText(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: Long
      _tmpUpdatedAt = stmt.getLong(_columnIndexOfUpdatedAt)
      _item = CachedMessageEntity(_tmpUserId,_tmpConversationId,_tmpId,_tmpPayload,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    return _result
  } finally {
      stmt.close()
  }
}
