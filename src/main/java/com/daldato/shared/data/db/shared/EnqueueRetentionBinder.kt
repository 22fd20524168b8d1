package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * kind binds at index 1 and reference at 2, matching placeholder order.
 */
internal class EnqueueRetentionBinder(
  private val kind: String,
  private val reference: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, kind)
    execute.bindString(2, reference)
  }
}
