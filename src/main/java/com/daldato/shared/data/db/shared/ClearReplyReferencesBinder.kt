package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class ClearReplyReferencesBinder(
  private val reply_to: String,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds reply_to into the sole placeholder, at index 1.
   */
  public override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, reply_to)
  }
}
