/*
 * Reads one conversation row with the same sixteen-column layout, index for index, as
 * SelectAllConversationsCursorMapper, and passes the values in order to the mapper lambda given at
 * construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class SelectArchivedConversationsCursorMapper(
  private val mapper: (
    conversation_id: String,
    mls_group_id: Long,
    name: String?,
    avatar_url: String?,
    is_private: Long,
    is_broadcast: Long,
    created_by: String,
    retention_policy: String?,
    disappearing_timer: Long,
    last_message_at: Long,
    last_message_preview_encrypted: Long,
    pinned_at: String?,
    unread_count: Long?,
    is_muted: Long?,
    is_archived: Long,
    is_locked: Long,
  ) -> Any,
) : Function1<SqlCursor, Any> {
  /**
   * Columns 2, 3, 7, 11, 12 and 13 may be NULL; a NULL in any other column makes !! throw
   * NullPointerException.
   */
  override fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2),
    cursor.getString(3),
    cursor.getLong(4)!!,
    cursor.getLong(5)!!,
    cursor.getString(6)!!,
    cursor.getString(7),
    cursor.getLong(8)!!,
    cursor.getLong(9)!!,
    cursor.getLong(10)!!,
    cursor.getString(11),
    cursor.getLong(12),
    cursor.getLong(13),
    cursor.getLong(14)!!,
    cursor.getLong(15)!!
  )
}
