/*
 * Binds a new unread count and then the conversation id to a two-parameter prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateConversationUnreadCountBinder(
  private val unread_count: Long,
  private val conversation_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * unread_count is bound at position 1, and conversation_id follows at 2.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, unread_count)
    statement.bindString(2, conversation_id)
  }
}
