package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * messageId binds to placeholder 1, the statement's only parameter.
 */
internal class EraseExpiredMessageBinder(private val messageId: String) :
    Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, messageId)
  }
}
