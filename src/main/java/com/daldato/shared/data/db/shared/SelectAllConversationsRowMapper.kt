/*
 * Builds a Conversations value from sixteen column values, and its parameter types line up with
 * the lambda that SelectAllConversationsCursorMapper and SelectArchivedConversationsCursorMapper
 * take, so it can serve as either one's mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Conversations

private object SelectAllConversationsRowMapper : Function16<String, Long, String?, String?, Long,
    Long, String, String?, Long, Long, Long, String?, Long?, Long?, Long, Long, Conversations> {
  /**
   * Each argument goes unchanged, in the same position, to the Conversations constructor.
   */
  override fun invoke(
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
  ): Conversations = Conversations(
    conversation_id,
    mls_group_id,
    name,
    avatar_url,
    is_private,
    is_broadcast,
    created_by,
    retention_policy,
    disappearing_timer,
    last_message_at,
    last_message_preview_encrypted,
    pinned_at,
    unread_count,
    is_muted,
    is_archived,
    is_locked
  )
}
