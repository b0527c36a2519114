/*
 * Binds a user id and a conversation id to a caller-supplied SQL string and reads six columns by
 * name. Each row becomes one CachedMessageEntity, and the statement is closed however the function
 * exits. The two ids fill the first and second placeholders, so _sql must list them in that order.
 */
package net.dalnerel.jamps.seuraksi.data.local

// Reads all cached messages of [userId] in [conversationId], one entity per row.
internal suspend fun observeMessagesQuery(
  _connection: androidx.sqlite.SQLiteConnection,
  _sql: kotlin.String,
  userId: kotlin.String,
  conversationId: kotlin.String,
): kotlin.collections.List<net.dalnerel.jamps.seuraksi.data.local.CachedMessageEntity> {
  val _stmt: androidx.sqlite.SQLiteStatement = _connection.prepare(_sql)
  return try  {
    var _argIndex: kotlin.Int = 1
    _stmt.bindText(_argIndex, userId)
    // conversationId goes to placeholder 2. Swapping the bind order would match rows against the
    // wrong ids.
    _argIndex = 2
    _stmt.bindText(_argIndex, conversationId)
    val _columnIndexOfUserId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "userId")
    val _columnIndexOfConversationId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "conversationId")
    val _columnIndexOfId: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfPayload: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "payload")
    // createdAt is read with getText while updatedAt is read with getLong, so the two columns map
    // to different Kotlin types.
    val _columnIndexOfCreatedAt: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfUpdatedAt: kotlin.Int = androidx.room3.util.getColumnIndexOrThrow(_stmt, "updatedAt")
    val _result: kotlin.collections.MutableList<net.dalnerel.jamps.seuraksi.data.local.CachedMessageEntity> =
        mutableListOf()
    // Each returned row becomes one entity, appended in query order. An empty result gives an
    // empty list.
    while (_stmt.step()) {
      val _item: net.dalnerel.jamps.seuraksi.data.local.CachedMessageEntity
      val _tmpUserId: kotlin.String
      _tmpUserId = _stmt.getText(_columnIndexOfUserId)
      val _tmpConversationId: kotlin.String
      _tmpConversationId = _stmt.getText(_columnIndexOfConversationId)
      val _tmpId: kotlin.String
      _tmpId = _stmt.getText(_columnIndexOfId)
      val _tmpPayload: kotlin.String
      _tmpPayload = _stmt.getText(_columnIndexOfPayload)
      val _tmpCreatedAt: kotlin.String
      _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
      val _tmpUpdatedAt: kotlin.Long
      _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
      _item =
          net.dalnerel.jamps.seuraksi.data.local.CachedMessageEntity(_tmpUserId,_tmpConversationId,_tmpId,_tmpPayload,_tmpCreatedAt,_tmpUpdatedAt)
      _result.add(_item)
    }
    _result
  } finally  {
    _stmt.close()
  }
}
