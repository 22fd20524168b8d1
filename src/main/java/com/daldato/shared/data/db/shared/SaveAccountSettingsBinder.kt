/*
 * Binds nine account settings and then the user id to parameters 1 to 10 of a prepared statement,
 * so the id always comes last.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SaveAccountSettingsBinder(
  private val language: Long,
  private val theme: String,
  private val notifications: Long,
  private val auto_download: Long,
  private val disappearing_timer: Long?,
  private val discovery: Long,
  private val call_notifications: Long,
  private val backup: Long,
  private val reduced_motion: Long,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    // Every setting except theme is bound as a Long.
    execute.bindLong(1, language)
    execute.bindString(2, theme)
    execute.bindLong(3, notifications)
    execute.bindLong(4, auto_download)
    // disappearing_timer is the only nullable setting; a null value is bound as SQL NULL.
    execute.bindLong(5, disappearing_timer)
    execute.bindLong(6, discovery)
    execute.bindLong(7, call_notifications)
    execute.bindLong(8, backup)
    execute.bindLong(9, reduced_motion)
    execute.bindString(10, user_id)
  }
}
