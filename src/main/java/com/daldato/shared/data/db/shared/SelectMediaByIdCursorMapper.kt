/*
 * Turns the current SqlCursor row into a value by reading fifteen columns by position and handing
 * them to the supplied mapper function, so the caller decides what each row becomes.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectMediaByIdCursorMapper(
  private val mapper: (
    String,
    String,
    String?,
    Long,
    String,
    Long,
    ByteArray,
    String,
    String?,
    Long?,
    Long?,
    Long?,
    Long,
    Long,
    String,
  ) -> Any?,
) : (SqlCursor) -> Any? {
  /**
   * Columns 2, 8, 9, 10 and 11 may be null and pass through unchanged; every other read uses !!,
   * so a SQL NULL in those columns throws NullPointerException before the mapper is called.
   */
  override fun invoke(cursor: SqlCursor): Any? = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2),
    cursor.getLong(3)!!,
    cursor.getString(4)!!,
    cursor.getLong(5)!!,
    cursor.getBytes(6)!!,
    cursor.getString(7)!!,
    cursor.getString(8),
    cursor.getLong(9),
    cursor.getLong(10),
    cursor.getLong(11),
    cursor.getLong(12)!!,
    cursor.getLong(13)!!,
    cursor.getString(14)!!,
  )
}
