/*
 * Supplies the binder that copies a SelectSyncStateQuery's device_id and conversation_id into a
 * prepared statement's parameters.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectSyncStateQueryExecute1(
  private val query: SaatvaDatabaseQueriesImpl.SelectSyncStateQuery,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    // Order matters: device_id fills parameter 1, conversation_id parameter 2.
    statement.bindString(1, query.device_id)
    statement.bindString(2, query.conversation_id)
  }
}
