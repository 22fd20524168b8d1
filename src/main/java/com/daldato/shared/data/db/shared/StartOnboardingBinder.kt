package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class StartOnboardingBinder(
  private val user_id: String,
  private val device_id: String,
  private val otp_verified_at: Long,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * Both ids are Strings, so swapping positions 1 and 2 compiles silently.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, user_id)
    statement.bindString(2, device_id)
    statement.bindLong(3, otp_verified_at)
  }
}
