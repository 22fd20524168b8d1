/*
 * When invoked, binds last_seen_visibility and read_receipts_enabled as Longs to parameters 1 and
 * 2, then user_id to parameter 3. read_receipts_enabled is a Long, not a Boolean, so callers pass
 * a number.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdatePrivacyBinder(
  private val last_seen_visibility: Long,
  private val read_receipts_enabled: Long,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, last_seen_visibility)
    statement.bindLong(2, read_receipts_enabled)
    statement.bindString(3, user_id)
  }
}
