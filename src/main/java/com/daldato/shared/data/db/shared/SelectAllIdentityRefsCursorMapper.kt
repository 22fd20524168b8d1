/*
 * Reads one identity-ref row's four columns by position and passes them in order to the mapper
 * lambda; a NULL in any column makes !! throw.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class SelectAllIdentityRefsCursorMapper(
  private val mapper: (
    id: Long,
    purpose: String,
    created_at: Long,
    status: String,
  ) -> Any,
) : Function1<SqlCursor, Any> {
  override fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getLong(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3)!!
  )
}
