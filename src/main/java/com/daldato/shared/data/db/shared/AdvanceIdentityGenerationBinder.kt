package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class AdvanceIdentityGenerationBinder(
  private val generation: Long,
  private val purpose: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Generation is bound as a long at index 1, purpose at 2.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, generation)
    statement.bindString(2, purpose)
  }
}
