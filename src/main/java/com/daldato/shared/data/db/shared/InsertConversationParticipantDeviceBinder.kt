/*
 * Binds the conversation id, user id and device id as strings at indices 1–3 and the position as a
 * long at index 4 when invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertConversationParticipantDeviceBinder(
  val conversationId: String,
  val userId: String,
  val deviceId: String,
  val position: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, conversationId)
    statement.bindString(2, userId)
    statement.bindString(3, deviceId)
    statement.bindLong(4, position)
  }
}
