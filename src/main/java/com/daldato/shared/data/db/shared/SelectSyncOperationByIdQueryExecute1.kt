/*
 * Supplies the binder that writes a SelectSyncOperationByIdQuery's operation_id into parameter 1
 * of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class SelectSyncOperationByIdQueryExecute1(
  private val query: SaatvaDatabaseQueriesImpl.SelectSyncOperationByIdQuery,
) : (SqlPreparedStatement) -> Unit {
  /**
   * The value is read from the query each time the binder runs.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.operation_id)
  }
}
