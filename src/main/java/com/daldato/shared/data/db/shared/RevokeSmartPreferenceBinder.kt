/*
 * Binds a revocation time and a user id to parameters 1 and 2 of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class RevokeSmartPreferenceBinder(
  private val revoked_at: Long?,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    // A null revoked_at is bound as SQL NULL.
    execute.bindLong(1, revoked_at)
    execute.bindString(2, user_id)
  }
}
