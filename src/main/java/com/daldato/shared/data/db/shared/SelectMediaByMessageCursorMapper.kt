/*
 * Reads fifteen columns of the current SqlCursor row by index and passes them to the given mapper
 * function, whose result becomes the row's value.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectMediaByMessageCursorMapper(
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
   * Only columns 2 and 8 through 11 are read as nullable. The other reads use !!, so a NULL in any
   * of them throws before the mapper runs.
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
