/*
 * Binds one participant's conversation id, user id, role, join time, inviter and position into
 * parameters 1 to 6 of a prepared statement, in constructor order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertConversationParticipantBinder(
  val conversationId: String,
  val userId: String,
  val role: Long,
  val joinedAt: Long,
  val invitedBy: String,
  val position: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, conversationId)
    statement.bindString(2, userId)
    statement.bindLong(3, role)
    statement.bindLong(4, joinedAt)
    statement.bindString(5, invitedBy)
    statement.bindLong(6, position)
  }
}
