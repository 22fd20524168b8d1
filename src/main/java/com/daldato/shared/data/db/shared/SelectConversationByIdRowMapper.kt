/*
 * Converts sixteen conversation column values into a Conversations object, copying each argument
 * to the property of the same name in the order the cursor mapper reads them.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversations

/**
 * Its Function16 type parameters mirror the SelectConversationByIdCursorMapper lambda, so it can
 * be passed there as the mapper; it is private to this file.
 */
private object SelectConversationByIdRowMapper : Function16<String, Long, String?, String?, Long, Long, String, String?,
    Long, Long, Long, String?, Long?, Long?, Long, Long, Conversations> {
  /**
   * Flags such as is_group and is_self_chat stay Long here, and type and last_message_kind are not
   * converted to any other type either.
   */
  public override operator fun invoke(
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
  ): Conversations = Conversations(
    conversation_id = conversation_id,
    type = type,
    title = title,
    me_peer_id = me_peer_id,
    is_group = is_group,
    is_self_chat = is_self_chat,
    created_by = created_by,
    created_by_peer_id = created_by_peer_id,
    created_at = created_at,
    updated_at = updated_at,
    last_message_time = last_message_time,
    last_message_preview = last_message_preview,
    last_message_kind = last_message_kind,
    ttl_seconds = ttl_seconds,
    last_synced_cursor = last_synced_cursor,
    unread_count = unread_count
  )
}
