package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * messageId fills the single placeholder at index 1 of this delete.
 */
internal class DeleteMessageForEveryoneBinder(private val messageId: String) :
    Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, messageId)
  }
}
