/*
 * Prepares a caller-supplied SQL string, binds the user id and maps at most the first result row
 * into a CachedDiscoveryEntity. The statement is closed in the finally block whatever happens.
 */
package net.dalnerel.jamps.seuraksi.data.local

// Reads the cached discovery entry of [userId], or null if there is none.
internal suspend fun observeDiscoveryQuery(
  _connection: androidx.sqlite.SQLiteConnection,
  _sql: kotlin.String,
  userId: kotlin.String,
): net.dalnerel.jamps.seuraksi.data.local.CachedDiscoveryEntity? {
  // The statement is prepared before the try, so a failed prepare leaves no statement to close.
  val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(_sql)
  var _argIndex: kotlin.Int = 1
  return try  {
    _stmt.bindText(_argIndex, userId)
    val _columnIndexOfUserId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfPayload: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "payload")
    val _columnIndexOfUpdatedAt: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "updatedAt")
    // A single step decides the result. A row gives an entity, no row gives null, and any later
    // rows are never read.
    val _result: net.dalnerel.jamps.seuraksi.data.local.CachedDiscoveryEntity?
    if (_stmt.step()) {
      val _tmpUserId: kotlin.String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      val _tmpPayload: kotlin.String
      _tmpPayload = _stmt.getText(_columnIndexOfPayload)
      val _tmpUpdatedAt: kotlin.Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _result =
          net.dalnerel.jamps.seuraksi.data.local.CachedDiscoveryEntity(_tmpUserId,_tmpPayload,_tmpUpdatedAt)
    } else {
      _result = null
    }
    _result
  } finally  {
    _stmt.close()
  }
}
