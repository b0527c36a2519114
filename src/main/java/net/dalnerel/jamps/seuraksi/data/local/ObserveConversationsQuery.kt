/*
 * Binds the user id to a caller-supplied SQL string, finds the four columns by name and maps each
 * row into a CachedConversationEntity. The prepared statement is closed on every exit path.
 */
package net.dalnerel.jamps.seuraksi.data.local

// Reads all cached conversations of [userId], one entity per row.
internal suspend fun observeConversationsQuery(
  _connection: androidx.sqlite.SQLiteConnection,
  _sql: kotlin.String,
  userId: kotlin.String,
): kotlin.collections.List<net.dalnerel.jamps.seuraksi.data.local.CachedConversationEntity> {
  val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(_sql)
  return try  {
    var _argIndex: kotlin.Int = 1
    // SQLite placeholders count from 1, so userId fills the first one in _sql.
    _stmt.bindText(_argIndex, userId)
    // Column indexes are found by name once, before stepping, so _sql may select the columns in
    // any order.
    val _columnIndexOfUserId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfPayload: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "payload")
    val _columnIndexOfUpdatedAt: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: kotlin.collections.MutableList<net.dalnerel.jamps.seuraksi.data.local.CachedConversationEntity> =
        mutableListOf()
    // If no rows match, the list stays empty and the function does not return null.
    while (_stmt.step()) {
      val _item: net.dalnerel.jamps.seuraksi.data.local.CachedConversationEntity
      val _tmpUserId: kotlin.String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      val _tmpId: kotlin.String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpPayload: kotlin.String
      _tmpPayload = _stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: kotlin.Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _item =
          net.dalnerel.jamps.seuraksi.data.local.CachedConversationEntity(_tmpUserId,_tmpId,_tmpPayload,_tmpUpdatedAt)
      _result.add(_item)
    }
    _result
  } finally  {
    // This also runs when a read throws partway through the rows.
    _stmt.close()
  }
}
