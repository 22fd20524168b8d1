package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class DeleteBackupBinder(
  private val backup_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Backup id fills the single placeholder at 1-based index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, backup_id)
  }
}
