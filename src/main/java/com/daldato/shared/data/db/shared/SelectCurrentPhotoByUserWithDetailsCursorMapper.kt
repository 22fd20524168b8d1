/*
 * Reads the same eight photo columns as SelectCurrentPhotoByUserCursorMapper plus display_name at
 * position 8, and passes all nine values to a caller-supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectCurrentPhotoByUserWithDetailsCursorMapper(
  private val mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    updated_at: Long,
    created_at: Long,
    display_name: String
  ) -> Any
) : Function1<SqlCursor, Any> {
  /**
   * Every column, including display_name, uses !!, so a SQL NULL anywhere throws
   * NullPointerException.
   */
  public override operator fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getString(3)!!,
    cursor.getLong(4)!!,
    cursor.getString(5)!!,
    cursor.getLong(6)!!,
    cursor.getLong(7)!!,
    cursor.getString(8)!!
  )
}
