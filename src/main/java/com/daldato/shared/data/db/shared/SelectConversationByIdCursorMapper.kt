/*
 * Reads one sixteen-column conversation row from a SqlCursor by position and hands the values, in
 * column order, to a caller-supplied mapper whose result is returned unchanged.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectConversationByIdCursorMapper(
  private val mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    me_peer_id: String?,
    is_group: Long,
    is_self_chat: Long,
    created_by: String,
    created_by_peer_id: String?,
    created_at: Long,
    updated_at: Long,
    last_message_time: Long,
    last_message_preview: String?,
    last_message_kind: Long?,
    ttl_seconds: Long?,
    last_synced_cursor: Long,
    unread_count: Long
  ) -> Any
) : Function1<SqlCursor, Any> {
  /**
   * Columns 2, 3, 7, 11, 12 and 13 are read without !! and may be null; any other column holding
   * SQL NULL throws NullPointerException.
   */
  public override operator fun invoke(cursor: SqlCursor): Any = mapper(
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
