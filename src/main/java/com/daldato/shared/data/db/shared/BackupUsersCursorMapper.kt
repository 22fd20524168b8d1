package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class BackupUsersCursorMapper<out T : Any>(
  private val mapper: (String, String, String) -> T,
) : (SqlCursor) -> T {
  /**
   * All three columns are required; any null column throws NullPointerException.
   */
  public override fun invoke(cursor: SqlCursor): T {
    return mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }
}
