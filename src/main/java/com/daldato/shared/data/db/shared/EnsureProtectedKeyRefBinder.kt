package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Three placeholders filled in order: kind at 1, contextId at 2, senderDeviceId at 3.
 */
internal class EnsureProtectedKeyRefBinder(
  private val kind: String,
  private val contextId: String,
  private val senderDeviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, kind)
    execute.bindString(2, contextId)
    execute.bindString(3, senderDeviceId)
  }
}
