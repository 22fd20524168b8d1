/*
 * Maps the current cursor row to a caller-chosen type from its first two text columns, and throws
 * at `!!` if either column is NULL.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class RetentionJobsCursorMapper<out T : Any>(
  private val mapper: (
    kind: String,
    reference: String,
  ) -> T,
) : Function1<SqlCursor, T> {
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!
  )
}
