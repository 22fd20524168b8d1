/*
 * Reads one row from the cursor by column index and passes its four columns to a mapper supplied
 * by the caller.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectIdentityRefCursorMapper<out T : Any>(
	private val mapper: (
		identity_id: Long,
		purpose_: String,
		created_at: Long,
		status: String
	) -> T
) : (SqlCursor) -> T {
  /**
   * Every column uses !!, so any null value throws.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
		cursor.getLong(0)!!,
		cursor.getString(1)!!,
		cursor.getLong(2)!!,
		cursor.getString(3)!!
  )
}
