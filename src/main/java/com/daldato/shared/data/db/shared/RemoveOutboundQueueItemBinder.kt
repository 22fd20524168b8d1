/*
 * Binds one queue item id as the only parameter, at position 1, of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class RemoveOutboundQueueItemBinder(
  private val id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, id)
  }
}
