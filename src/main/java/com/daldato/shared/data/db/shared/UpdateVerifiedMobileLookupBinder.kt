/*
 * When invoked, binds mobile_lookup as a string to parameter 1, updated_at as a Long to parameter
 * 2 and user_id to parameter 3 of the given prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateVerifiedMobileLookupBinder(
  private val mobile_lookup: String,
  private val updated_at: Long,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, mobile_lookup)
    statement.bindLong(2, updated_at)
    statement.bindString(3, user_id)
  }
}
