package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * backupId fills placeholder 1 and blobRef placeholder 2, in that order.
 */
internal class InsertBackupBlobRefBinder(
  private val backupId: String,
  private val blobRef: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, backupId)
    execute.bindString(2, blobRef)
  }
}
