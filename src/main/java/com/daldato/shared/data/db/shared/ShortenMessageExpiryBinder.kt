package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ShortenMessageExpiryBinder(
  private val expires_at: Long?,
  private val message_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * A null expires_at is bound as SQL NULL, not rejected.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, expires_at)
    statement.bindString(2, message_id)
  }
}
