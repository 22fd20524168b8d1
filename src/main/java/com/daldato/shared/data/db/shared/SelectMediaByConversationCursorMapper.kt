/*
 * Reads a media-reference row from a SQLDelight cursor by column index and passes the fifteen
 * values to a mapper supplied by the caller. sha256 is read as raw bytes, and every other column
 * is read as a string or a long.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectMediaByConversationCursorMapper<out T : Any>(
  private val mapper: (
    media_id: String,
    conversation_id_: String,
    caption: String?,
    width: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    thumb_width: Long?,
    thumb_height: Long?,
    duration_ms: Long?,
    created_at: Long,
    updated_at: Long,
    encryption_key: String,
  ) -> T,
) : (SqlCursor) -> T {
  /**
   * The nullable columns are caption (2), thumbnail_uri (8), thumb_width (9), thumb_height (10)
   * and duration_ms (11). All other columns use !! and throw if the database returns null.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2),
    cursor.getLong(3)!!,
    cursor.getString(4)!!,
    cursor.getLong(5)!!,
    cursor.getBytes(6)!!,
    cursor.getString(7)!!,
    cursor.getString(8),
    cursor.getLong(9),
    cursor.getLong(10),
    cursor.getLong(11),
    cursor.getLong(12)!!,
    cursor.getLong(13)!!,
    cursor.getString(14)!!,
  )
}
