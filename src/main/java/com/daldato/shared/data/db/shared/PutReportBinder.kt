/*
 * Supplies a report's two user ids, reason and timestamp as the parameters of a prepared
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class PutReportBinder(
  private val reporter_user_id: String,
  private val reported_user_id: String,
  private val reason: String,
  private val reported_at: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    // Positions are 1-based and must follow the placeholder order of the statement.
    execute.bindString(1, reporter_user_id)
    execute.bindString(2, reported_user_id)
    execute.bindString(3, reason)
    execute.bindLong(4, reported_at)
  }
}
