package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

/**
 * Maps one result row to T by column position, so the indexes below must match the select list
 * order. Columns read with !! throw if the database returns NULL there.
 */
internal class SelectUnsyncedMessagesCursorMapper<out T : Any>(
  private val mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    timestamp: Long,
    expiresAt: Long,
    envelope: ByteArray,
    deliveryState: String?,
    contentType: String?,
    attachmentRefsJson: String?,
    metadata_replyTo: Long,
    metadata_isForwarded: Long,
    metadata_forwardSourceConversation: String?,
    metadata_forwardSourceType: Long,
    metadata_forwardSourceDisplayName: Long?,
    metadata_forwardSourceAvatarUri: Long?,
    metadata_forwardHidden: Long?,
    metadata_edited: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) -> T
) : Function1<SqlCursor, T> {
  /**
   * Only columns 6, 7, 8, 11, 13, 14 and 15 may be NULL and pass through as null.
   */
  override operator fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!,
    cursor.getLong(4)!!,
    cursor.getBytes(5)!!,
    cursor.getString(6),
    cursor.getString(7),
    cursor.getString(8),
    cursor.getLong(9)!!,
    cursor.getLong(10)!!,
    cursor.getString(11),
    cursor.getLong(12)!!,
    cursor.getLong(13),
    cursor.getLong(14),
    cursor.getLong(15),
    cursor.getLong(16)!!,
    cursor.getString(17)!!,
    cursor.getString(18)!!,
    cursor.getString(19)!!,
    cursor.getString(20)!!,
    cursor.getString(21)!!
  )
}
