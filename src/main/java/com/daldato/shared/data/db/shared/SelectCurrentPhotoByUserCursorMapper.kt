/*
 * Passes the eight columns of the current SqlCursor row, read by position, to a caller-supplied
 * mapper and returns its result.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectCurrentPhotoByUserCursorMapper(
  private val mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    updated_at: Long,
    created_at: Long
  ) -> Any
) : Function1<SqlCursor, Any> {
  /**
   * No column is nullable here, so any SQL NULL throws NullPointerException at its !!.
   */
  public override operator fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getString(3)!!,
    cursor.getLong(4)!!,
    cursor.getString(5)!!,
    cursor.getLong(6)!!,
    cursor.getLong(7)!!
  )
}
