/*
 * Prepares a caller-supplied SQL string, binds the user id and turns the first result row, if any,
 * into a CachedProfileEntity. The statement is closed in the finally block whatever happens.
 */
package net.dalnerel.jamps.seuraksi.data.local

// Reads the cached profile of [userId], or null if there is none.
internal suspend fun observeProfileQuery(
  _connection: androidx.sqlite.SQLiteConnection,
  _sql: kotlin.String,
  userId: kotlin.String,
): net.dalnerel.jamps.seuraksi.data.local.CachedProfileEntity? {
  val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(_sql)
  var _argIndex: kotlin.Int = 1
  return try  {
    // userId fills placeholder 1, the only one bound.
    _stmt.bindText(_argIndex, userId)
    val _columnIndexOfUserId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfPayload: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "payload")
    val _columnIndexOfUpdatedAt: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "updatedAt")
    // Only one step is taken, so rows beyond the first are never read. An empty result yields
    // null.
    val _result: net.dalnerel.jamps.seuraksi.data.local.CachedProfileEntity?
    if (_stmt.step()) {
      val _tmpUserId: kotlin.String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      val _tmpPayload: kotlin.String
      _tmpPayload = _stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: kotlin.Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _result =
          net.dalnerel.jamps.seuraksi.data.local.CachedProfileEntity(_tmpUserId,_tmpPayload,_tmpUpdatedAt)
    } else {
      _result = null
    }
    _result
  } finally  {
    // This releases the statement on both the null path and the found path, and after exceptions.
    _stmt.close()
  }
}
