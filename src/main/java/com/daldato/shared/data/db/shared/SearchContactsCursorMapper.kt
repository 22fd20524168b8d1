/*
 * Maps a ten-column contact row to a caller-chosen type, reading each column by its 0-based index
 * and passing it to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class SearchContactsCursorMapper<out T : Any>(
  private val mapper: (
    contact_id: String,
    owner_user_id: String,
    phone_number_hash: String?,
    email_hash: String?,
    display_name: String,
    avatar_url: String?,
    created_at: Long,
    updated_at: Long,
    synced_at: Long,
    version: Long,
  ) -> T,
) : Function1<SqlCursor, T> {
  /**
   * Columns 2, 3 and 5 may be NULL and pass through as null; a NULL in any other column throws at
   * `!!`.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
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
