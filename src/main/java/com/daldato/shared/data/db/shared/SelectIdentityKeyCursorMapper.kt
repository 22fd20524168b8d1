/*
 * Returns the bytes in column 0 of the current cursor row, and throws if that column is null.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal object SelectIdentityKeyCursorMapper : (SqlCursor) -> ByteArray {
  override fun invoke(cursor: SqlCursor): ByteArray = cursor.getBytes(0)!!
}
