package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class BackupExpiryCursorMapper<out T : Any>(
  private val mapper: (String, String, Long, Long?) -> T,
) : (SqlCursor) -> T {
  /**
   * Cursor columns are 0-based; a null in columns 0 to 2 throws NullPointerException.
   */
  public override fun invoke(cursor: SqlCursor): T {
    return mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }
}
