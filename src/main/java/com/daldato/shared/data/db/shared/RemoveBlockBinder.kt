/*
 * Binds a blocker user id and a blocked user id, in that order, to parameters 1 and 2 of a
 * prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class RemoveBlockBinder(
  private val blocker_user_id: String,
  private val blocked_user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, blocker_user_id)
    execute.bindString(2, blocked_user_id)
  }
}
