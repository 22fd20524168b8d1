package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class DeleteCallBinder(
  private val call_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Call id fills the only placeholder; parameter indices start at 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, call_id)
  }
}
