package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateAuthenticatedDevicePermissionsBinder(
  private val device_name: String,
  private val last_active_at: Long,
  private val status: Long,
  private val sync_history: Long,
  private val manage_devices: Long,
  private val device_id: String,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * The four Longs at positions 2–5 share a type, so a reordering compiles unnoticed. The two ids
   * come last, at 6 and 7.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, device_name)
    statement.bindLong(2, last_active_at)
    statement.bindLong(3, status)
    statement.bindLong(4, sync_history)
    statement.bindLong(5, manage_devices)
    statement.bindString(6, device_id)
    statement.bindString(7, user_id)
  }
}
