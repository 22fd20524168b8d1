/*
 * Binds a user id, a phone number hash and a display name to parameters 1 to 3 of a prepared
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class RestoreUserBinder(
  private val user_id: String,
  private val phone_number_hash: String,
  private val display_name: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, user_id)
    execute.bindString(2, phone_number_hash)
    execute.bindString(3, display_name)
  }
}
