/*
 * Binds a numeric language setting and a user id, in that order, to parameters 1 and 2 of a
 * prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SaveAccountLanguageBinder(
  private val settings_language: Long,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindLong(1, settings_language)
    execute.bindString(2, user_id)
  }
}
