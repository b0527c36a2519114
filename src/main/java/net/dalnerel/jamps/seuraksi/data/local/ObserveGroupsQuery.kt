/*
 * Binds the user id to a caller-supplied SQL string and finds the userId, id, payload and
 * updatedAt columns by name. Each row becomes a CachedGroupEntity in the returned list, and the
 * statement is closed on every exit.
 */
package net.dalnerel.jamps.seuraksi.data.local

// Reads all cached groups of [userId], one entity per row.
internal suspend fun observeGroupsQuery(
  _connection: androidx.sqlite.SQLiteConnection,
  _sql: kotlin.String,
  userId: kotlin.String,
): kotlin.collections.List<net.dalnerel.jamps.seuraksi.data.local.CachedGroupEntity> {
  val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(_sql)
  return try  {
    var _argIndex: kotlin.Int = 1
    // The first placeholder, counted from 1, receives userId.
    _stmt.bindText(_argIndex, userId)
    val _columnIndexOfUserId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfPayload: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "payload")
    val _columnIndexOfUpdatedAt: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: kotlin.collections.MutableList<net.dalnerel.jamps.seuraksi.data.local.CachedGroupEntity> =
        mutableListOf()
    // Rows are appended in the order the query returns them. No rows gives an empty list.
    while (_stmt.step()) {
      val _item: net.dalnerel.jamps.seuraksi.data.local.CachedGroupEntity
      val _tmpUserId: kotlin.String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      val _tmpId: kotlin.String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpPayload: kotlin.String
      _tmpPayload = _stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: kotlin.Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      // Constructor arguments are passed by position in the order userId, id, payload, updatedAt.
      _item = net.dalnerel.jamps.seuraksi.data.local.CachedGroupEntity(_tmpUserId,_tmpId,_tmpPayload,_tmpUpdatedAt)
      _result.add(_item)
    }
    _result
  } finally  {
    // This also runs when a read throws partway through the rows.
    _stmt.close()
  }
}
