package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class AcknowledgeSyncOperationBinder(
  private val acknowledged_by: String,
  private val operation_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Acknowledger binds before operation id, so placeholder order must match this.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, acknowledged_by)
    statement.bindString(2, operation_id)
  }
}
