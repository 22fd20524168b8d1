package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class CompleteOnboardingBinder(
  private val completed_at: Long?,
  private val user_id: String,
  private val device_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * A null completed_at binds SQL NULL; user and device ids fill 2 and 3.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, completed_at)
    statement.bindString(2, user_id)
    statement.bindString(3, device_id)
  }
}
