/*
 * Feeds a four-column cursor row to a caller-supplied mapper by position; every column uses !!, so
 * any SQL NULL throws NullPointerException.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectConversationParticipantDevicesCursorMapper(
  private val mapper: (
    conversation_id: String,
    user_id: String,
    device_id: String,
    added_at: Long
  ) -> Any
) : Function1<SqlCursor, Any> {
  public override operator fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!
  )
}
