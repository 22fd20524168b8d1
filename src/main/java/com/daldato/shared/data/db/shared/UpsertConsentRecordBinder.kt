/*
 * Holds the eight values of a consent record and binds them to parameters 1 through 8, in
 * constructor order, when invoked with a SqlPreparedStatement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpsertConsentRecordBinder(
  private val consent_id: String,
  private val user_id: String,
  private val capability: String,
  private val mode: Long,
  private val data_categories: String,
  private val granted_at: Long,
  private val revoked_at: Long?,
  private val policy_version: Long,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, consent_id)
    statement.bindString(2, user_id)
    statement.bindString(3, capability)
    statement.bindLong(4, mode)
    statement.bindString(5, data_categories)
    statement.bindLong(6, granted_at)
    // revoked_at is the only nullable value here; bindLong accepts a Long?, so passing null binds
    // SQL NULL at index 7.
    statement.bindLong(7, revoked_at)
    statement.bindLong(8, policy_version)
  }
}
