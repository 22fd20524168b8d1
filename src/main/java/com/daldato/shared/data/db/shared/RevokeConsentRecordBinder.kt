/*
 * Binds data categories and a capability, both as text, to parameters 1 and 2 of a prepared
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class RevokeConsentRecordBinder(
  private val data_categories: String,
  private val capability: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, data_categories)
    execute.bindString(2, capability)
  }
}
