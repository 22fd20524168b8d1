/*
 * Reads seven columns of the current SqlCursor row by index and hands them to a supplied mapper
 * function that builds the row's value.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectOnboardingCursorMapper(
  private val mapper: (
    String,
    String,
    Long,
    Long?,
    String?,
    Long?,
    Long?,
  ) -> Any?,
) : (SqlCursor) -> Any? {
  /**
   * Columns 0 to 2 use !! and throw on NULL; columns 3 to 6 may be null and are passed through
   * unchanged.
   */
  override fun invoke(cursor: SqlCursor): Any? = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getLong(3),
    cursor.getString(4),
    cursor.getLong(5),
    cursor.getLong(6),
  )
}
