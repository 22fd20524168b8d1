package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SetAccountContactBlockedBinder(
  private val blocked: Long,
  private val owner: String,
  private val target: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * Positions start at 1 and follow the placeholder order, with blocked first.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, blocked)
    statement.bindString(2, owner)
    statement.bindString(3, target)
  }
}
