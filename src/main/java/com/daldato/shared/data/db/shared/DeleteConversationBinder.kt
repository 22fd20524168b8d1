package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * conversationId fills placeholder 1, the single parameter of this delete.
 */
internal class DeleteConversationBinder(private val conversationId: String) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, conversationId)
  }
}
