package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class ApplyMessageTombstoneBinder(
  private val deleted_at: Long?,
  private val deleted_scope: Long?,
  private val message_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * A null deleted_at or deleted_scope binds SQL NULL; message id is always index 3.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, deleted_at)
    statement.bindLong(2, deleted_scope)
    statement.bindString(3, message_id)
  }
}
