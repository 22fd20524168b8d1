/*
 * Holds eight photo values and, when invoked with a SqlPreparedStatement, binds them to parameters
 * 1 through 8 in constructor order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpsertPhotoBinder(
  private val user_id: String,
  private val photo_id: String,
  private val attachment_id: String,
  private val mime_type: String,
  private val size_bytes: Long,
  private val sha256: String,
  private val uploaded_at: Long,
  private val is_current: Long,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, user_id)
    statement.bindString(2, photo_id)
    statement.bindString(3, attachment_id)
    statement.bindString(4, mime_type)
    statement.bindLong(5, size_bytes)
    // Unlike the ByteArray digest in the media binder, sha256 here is a String and is bound with
    // bindString at index 6.
    statement.bindString(6, sha256)
    statement.bindLong(7, uploaded_at)
    statement.bindLong(8, is_current)
  }
}
