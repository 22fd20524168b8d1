package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class DeleteCallReferenceStorageBinder(
  private val call_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Call id is the sole bound value, at 1-based index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, call_id)
  }
}
