/*
 * Runs the given statement once with the user id bound to parameter 1 and the conversation id
 * bound to parameter 2, and closes it in every case.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.sqlite.SQLiteConnection

internal suspend fun clearMessagesConnectionBlock(
  connection: SQLiteConnection,
  sql: String,
  userId: String,
  conversationId: String,
) {
  val stmt = connection.prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    argIndex = 2
    stmt.bindText(argIndex, conversationId)
    stmt.step()
  } finally {
      stmt.close()
  }
}
