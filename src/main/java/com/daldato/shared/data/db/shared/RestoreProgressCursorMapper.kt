/*
 * Turns the current cursor row into whatever type the supplied three-argument mapper produces.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class RestoreProgressCursorMapper<out T : Any>(
  private val mapper: (
    id: Long,
    reference: String,
    cursor: Long,
  ) -> T,
) : Function1<SqlCursor, T> {
  /**
   * Columns are read from index 0, while statement parameters start at 1; a NULL in any of the
   * three columns throws at `!!`.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getLong(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!
  )
}
