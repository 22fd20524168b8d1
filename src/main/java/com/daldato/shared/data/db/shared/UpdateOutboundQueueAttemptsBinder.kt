/*
 * When invoked, binds attempts and next_retry_at as Longs to parameters 1 and 2, then id as a
 * string to parameter 3, following constructor order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateOutboundQueueAttemptsBinder(
  private val attempts: Long,
  private val next_retry_at: Long,
  private val id: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, attempts)
    statement.bindLong(2, next_retry_at)
    statement.bindString(3, id)
  }
}
