/*
 * When invoked, binds status as a Long to parameter 1 and message_id as a string to parameter 2;
 * the statement's placeholders must follow that order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateMessageStatusBinder(
  private val status: Long,
  private val message_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, status)
    statement.bindString(2, message_id)
  }
}
