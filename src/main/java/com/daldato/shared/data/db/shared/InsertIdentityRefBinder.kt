/*
 * Binds only the purpose string, as the single parameter at index 1 of a prepared statement, when
 * invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertIdentityRefBinder(
  val purpose: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, purpose)
  }
}
