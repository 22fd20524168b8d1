/*
 * Reads a string at index 0 and bytes at index 1, both required to be non-null, and passes them to
 * the mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectLegacyIdentitiesCursorMapper<out T : Any>(
	private val mapper: (
		purpose: String,
		key_material: ByteArray
	) -> T
) : (SqlCursor) -> T {
  override fun invoke(cursor: SqlCursor): T = mapper(
		cursor.getString(0)!!,
		cursor.getBytes(1)!!
  )
}
