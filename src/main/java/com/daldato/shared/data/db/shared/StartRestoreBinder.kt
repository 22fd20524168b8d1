package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class StartRestoreBinder(
  private val reference: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * Only one value is bound: reference, at position 1.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, reference)
  }
}
