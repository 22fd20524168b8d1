/*
 * Supplies the binder that copies a SelectSenderKeyQuery's group_id and sender_device_id into a
 * prepared statement's parameters.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectSenderKeyQueryExecute1(
  private val query: SaatvaDatabaseQueriesImpl.SelectSenderKeyQuery,
) : (SqlPreparedStatement) -> Unit {
  public override fun invoke(statement: SqlPreparedStatement) {
    // Order matters: group_id fills parameter 1, sender_device_id parameter 2.
    statement.bindString(1, query.group_id)
    statement.bindString(2, query.sender_device_id)
  }
}
