/*
 * Binds a user id and a photo id, in that order, to parameters 1 and 2 of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class RemovePhotoBinder(
  private val user_id: String,
  private val photo_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, user_id)
    execute.bindString(2, photo_id)
  }
}
