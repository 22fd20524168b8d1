package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Messages

/**
 * Default row mapper that turns the 22 selected columns into a Messages value, one argument per
 * column.
 */
internal object SelectUnsyncedMessagesRowMapper : Function22<String, String, String, Long, Long, ByteArray, String?, String?, String?, Long, Long, String?, Long, Long?, Long?, Long?, Long, String, String, String, String, String, Messages> {
  /**
   * Arguments go to Messages by position. Swapping two neighbours of the same type, such as the
   * trailing String columns, still compiles but stores values in the wrong fields.
   */
  override operator fun invoke(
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
    metadata_language_hints: String,
  ): Messages = Messages(
    message_id,
    conversation_id,
    sender_device_id,
    timestamp,
    expiresAt,
    envelope,
    deliveryState,
    contentType,
    attachmentRefsJson,
    metadata_replyTo,
    metadata_isForwarded,
    metadata_forwardSourceConversation,
    metadata_forwardSourceType,
    metadata_forwardSourceDisplayName,
    metadata_forwardSourceAvatarUri,
    metadata_forwardHidden,
    metadata_edited,
    reactions,
    metadata_mentions,
    metadata_links,
    metadata_hashtags,
    metadata_language_hints,
  )
}
