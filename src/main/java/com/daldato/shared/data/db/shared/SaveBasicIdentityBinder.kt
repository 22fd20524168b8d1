/*
 * Binds a display name, a language setting and an update time, then the user id, to parameters 1
 * to 4 of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SaveBasicIdentityBinder(
  private val display_name: String,
  private val settings_language: Long,
  private val updated_at: Long,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, display_name)
    execute.bindLong(2, settings_language)
    execute.bindLong(3, updated_at)
    execute.bindString(4, user_id)
  }
}
