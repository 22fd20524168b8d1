/*
 * Reads four columns of the current SqlCursor row and passes them to the given mapper function.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectMessageExpiryCursorMapper(
  private val mapper: (
    String,
    String,
    Long,
    Long?,
  ) -> Any?,
) : (SqlCursor) -> Any? {
  /**
   * Only column 3 may be null; the first three use !! and throw on NULL.
   */
  override fun invoke(cursor: SqlCursor): Any? = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getLong(3),
  )
}
