/*
 * Binds a draft text to parameter 1 and a conversation id to parameter 2 of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateConversationDraftBinder(
  private val draft: String,
  private val conversation_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, draft)
    statement.bindString(2, conversation_id)
  }
}
