/*
 * Reads one cursor row by column index and passes its four values to a mapper supplied by the
 * caller.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectDueMessagesCursorMapper<out T : Any>(
	private val mapper: (
		message_id: String,
		peer_device_id: String,
		expires_at: Long,
		read_at: Long?
	) -> T
) : (SqlCursor) -> T {
  /**
   * Columns 0 to 2 throw on null through !!, while read_at at index 3 may be null.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
		cursor.getString(0)!!,
		cursor.getString(1)!!,
		cursor.getLong(2)!!,
		cursor.getLong(3)
  )
}
