/*
 * When invoked, binds the purpose string to parameter 1 of the given prepared statement and binds
 * nothing else.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class WipeIdentityRefBinder(
  private val purpose: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, purpose)
  }
}
