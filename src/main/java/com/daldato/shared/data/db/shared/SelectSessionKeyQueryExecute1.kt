/*
 * Supplies the binder that copies a SelectSessionKeyQuery's conversation_id and sender_device_id
 * into a prepared statement's parameters.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectSessionKeyQueryExecute1(
  private val query: SaatvaDatabaseQueriesImpl.SelectSessionKeyQuery,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    // Swapping these indexes would bind each id to the other's placeholder.
    statement.bindString(1, query.conversation_id)
    statement.bindString(2, query.sender_device_id)
  }
}
