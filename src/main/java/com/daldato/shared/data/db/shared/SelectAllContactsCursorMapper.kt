/*
 * Reads one contact row by column position and passes its ten values, in column order, to the
 * mapper lambda supplied at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class SelectAllContactsCursorMapper(
  private val mapper: (
    contact_id: String,
    owner_user_id: String,
    linked_user_id: String?,
    linked_org_id: String?,
    display_name: String,
    relation_type: String?,
    is_frequent: Long,
    trust_level: Long,
    capabilities: Long,
    updated_at: Long,
  ) -> Any,
) : Function1<SqlCursor, Any> {
  /**
   * Columns 2, 3 and 5 may be NULL and arrive as null; any other NULL column makes !! throw
   * NullPointerException.
   */
  override fun invoke(cursor: SqlCursor): Any = mapper(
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
