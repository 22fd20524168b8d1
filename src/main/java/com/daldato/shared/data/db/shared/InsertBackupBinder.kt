package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Five values at indexes 1 to 5; each position uses the bind call matching its column type.
 */
internal class InsertBackupBinder(
  private val backupId: String,
  private val createdAt: Long,
  private val deviceId: String,
  private val sizeBytes: Long,
  private val version: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, backupId)
    execute.bindLong(2, createdAt)
    execute.bindString(3, deviceId)
    execute.bindLong(4, sizeBytes)
    execute.bindLong(5, version)
  }
}
