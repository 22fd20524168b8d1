/*
 * Holds six sync-state values and binds them to parameters 1 through 6, in constructor order, when
 * invoked with a SqlPreparedStatement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpsertSyncStateBinder(
  private val device_id: String,
  private val conversation_id: String,
  private val merkle_root: ByteArray,
  private val vector_clock: String,
  private val last_synced_at: Long,
  private val pending_operations: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, device_id)
    statement.bindString(2, conversation_id)
    // merkle_root is bound as raw bytes at index 3, while vector_clock and pending_operations are
    // bound as strings.
    statement.bindBytes(3, merkle_root)
    statement.bindString(4, vector_clock)
    statement.bindLong(5, last_synced_at)
    statement.bindString(6, pending_operations)
  }
}
