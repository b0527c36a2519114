/*
 * Binds a user id and a scope to a caller-supplied SQL string and maps the first result row, if
 * any, into a SyncStateEntity, returning null when there is none. Unlike the other columns,
 * lastSuccessAt and lastError are nullable, so each one is checked with isNull before it is read.
 */
package net.dalnerel.jamps.seuraksi.data.local

// Reads the sync state of [userId] for [scope], or null if there is none.
internal suspend fun observeSyncStateQuery(
  _connection: androidx.sqlite.SQLiteConnection,
  _sql: kotlin.String,
  userId: kotlin.String,
  scope: kotlin.String,
): net.dalnerel.jamps.seuraksi.data.local.SyncStateEntity? {
  val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(_sql)
  var _argIndex: kotlin.Int = 1
  return try  {
    _stmt.bindText(_argIndex, userId)
    // scope fills the second placeholder, so _sql must reference userId before scope.
    _argIndex = 2
    _stmt.bindText(_argIndex, scope)
    val _columnIndexOfUserId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfScope: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "scope")
    val _columnIndexOfLastSuccessAt: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt,
        "lastSuccessAt")
    val _columnIndexOfLastError: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt,
        "lastError")
    val _result: net.dalnerel.jamps.seuraksi.data.local.SyncStateEntity?
    if (_stmt.step()) {
      val _tmpUserId: kotlin.String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      val _tmpScope: kotlin.String
      _tmpScope = _stmt.getText(_columnIndexOfScope)
      // An explicit isNull check keeps a NULL column as null instead of passing it to getLong.
      val _tmpLastSuccessAt: kotlin.Long?
      if (_stmt.isNull(_columnIndexOfLastSuccessAt)) {
        _tmpLastSuccessAt = null
      } else {
        _tmpLastSuccessAt = _stmt.getLong(_columnIndexOfLastSuccessAt)
      }
      val _tmpLastError: kotlin.String?
      if (_stmt.isNull(_columnIndexOfLastError)) {
        _tmpLastError = null
      } else {
        _tmpLastError = _stmt.getText(_columnIndexOfLastError)
      }
      _result =
          net.dalnerel.jamps.seuraksi.data.local.SyncStateEntity(_tmpUserId,_tmpScope,_tmpLastSuccessAt,_tmpLastError)
    } else {
      _result = null
    }
    // Rows after the first are never stepped to.
    _result
  } finally  {
    _stmt.close()
  }
}
