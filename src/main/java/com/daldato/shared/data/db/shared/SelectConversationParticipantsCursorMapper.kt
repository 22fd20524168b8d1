/*
 * Reads a six-column participant row by position from a SqlCursor and passes the values to a
 * caller-supplied mapper, returning its result.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectConversationParticipantsCursorMapper(
  private val mapper: (
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by_user_id: String?,
    last_read_message_time: Long
  ) -> Any
) : Function1<SqlCursor, Any> {
  /**
   * Only column 4 may be null; every other column throws NullPointerException on SQL NULL.
   */
  public override operator fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getLong(3)!!,
    cursor.getString(4),
    cursor.getLong(5)!!
  )
}
