/*
 * Turns the current SqlCursor row into a call on a caller-supplied ten-argument mapper, reading
 * the columns by position.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectContactByIdCursorMapper(
  private val mapper: (
    contact_id: String,
    owner_user_id: String,
    linked_user_id: String?,
    linked_device_id: String?,
    display_name: String,
    handle: String?,
    created_at: Long,
    updated_at: Long,
    last_interaction_at: Long,
    source: Long
  ) -> Any
) : Function1<SqlCursor, Any> {
  /**
   * Column order must match the query's column order; !! throws NullPointerException on SQL NULL
   * in a required column, while columns 2, 3 and 5 may be null.
   */
  public override operator fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2),
    cursor.getString(3),
    cursor.getString(4)!!,
    cursor.getString(5),
    cursor.getLong(6)!!,
    cursor.getLong(7)!!,
    cursor.getLong(8)!!,
    cursor.getLong(9)!!
  )
}
