/*
 * Runs the given statement once with the user id bound as parameter 1, and the finally block
 * closes it on every path.
 */
package net.dalnerel.jamps.seuraksi.data.local

import androidx.sqlite.SQLiteConnection

internal suspend fun clearGroupsConnectionBlock(
  connection: SQLiteConnection,
  sql: String,
  userId: String,
) {
  val stmt = connection.prepare(sql)
  try {
    var argIndex = 1
    stmt.bindText(argIndex, userId)
    stmt.step()
  } finally {
      stmt.close()
  }
}
