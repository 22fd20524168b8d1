package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class DeleteCallParticipantsBinder(
  private val call_id: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds call id at index 1, matching the single placeholder.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, call_id)
  }
}
