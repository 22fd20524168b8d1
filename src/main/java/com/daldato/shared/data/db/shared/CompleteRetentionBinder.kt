package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class CompleteRetentionBinder(
  private val kind: String,
  private val reference: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Kind binds before reference; both are non-null strings.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, kind)
    statement.bindString(2, reference)
  }
}
