/*
 * Holds one conversation row, including its last message id, unread count, draft and the
 * per-conversation settings columns, which are kept flat under a settings_ prefix rather than in a
 * nested object. As a data class, equality, hashing and copy() use all sixteen properties, and
 * toString() is overridden to print each one on its own line.
 */
package com.daldato.shared.data.db

public data class Conversations(
  public val conversation_id: String,
  public val type: Long,
  public val title: String?,
  public val avatar_uri: String?,
  public val created_at: Long,
  public val updated_at: Long,
  public val created_by: String,
  public val last_message_id: String?,
  public val unread_count: Long,
  public val pinned: Long,
  public val archived: Long,
  public val draft: String?,
  public val settings_disappearing_timer_seconds: Long?,
  public val settings_mute_until: Long?,
  public val settings_notifications_enabled: Long,
  public val settings_save_media_to_gallery: Long,
) {
  /**
   * Nullable properties such as draft or settings_mute_until print as the text null when absent,
   * and trimMargin removes each leading bar before the text is returned.
   */
  override fun toString(): String = """
      |Conversations [
      |  conversation_id: $conversation_id
      |  type: $type
      |  title: $title
      |  avatar_uri: $avatar_uri
      |  created_at: $created_at
      |  updated_at: $updated_at
      |  created_by: $created_by
      |  last_message_id: $last_message_id
      |  unread_count: $unread_count
      |  pinned: $pinned
      |  archived: $archived
      |  draft: $draft
      |  settings_disappearing_timer_seconds: $settings_disappearing_timer_seconds
      |  settings_mute_until: $settings_mute_until
      |  settings_notifications_enabled: $settings_notifications_enabled
      |  settings_save_media_to_gallery: $settings_save_media_to_gallery
      |]
      """.trimMargin()
}
