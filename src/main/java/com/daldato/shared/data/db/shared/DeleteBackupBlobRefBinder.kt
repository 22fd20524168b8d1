package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class DeleteBackupBlobRefBinder(
  private val backup_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Same binding shape as DeleteBackupBinder: backup id at index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, backup_id)
  }
}
