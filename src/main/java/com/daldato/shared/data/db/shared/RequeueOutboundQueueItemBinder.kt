/*
 * Binds a queue item's id, byte payload, attempt count and two timestamps to parameters 1 to 5 of
 * a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class RequeueOutboundQueueItemBinder(
  private val id: String,
  private val payload: ByteArray,
  private val attempts: Long,
  private val next_retry_at: Long,
  private val created_at: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, id)
    // The payload is bound as raw bytes, not as text.
    execute.bindBytes(2, payload)
    execute.bindLong(3, attempts)
    execute.bindLong(4, next_retry_at)
    execute.bindLong(5, created_at)
  }
}
