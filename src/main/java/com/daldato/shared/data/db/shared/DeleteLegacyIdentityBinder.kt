package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Rows are selected by purpose, bound at placeholder 1 only.
 */
internal class DeleteLegacyIdentityBinder(private val purpose: String) : Function1<SqlPreparedStatement,
    Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, purpose)
  }
}
