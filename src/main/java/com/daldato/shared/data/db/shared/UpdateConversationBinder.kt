/*
 * Binds one conversation's values to the sixteen placeholders of a prepared statement, with the
 * conversation settings passed as four separate values and the conversation id matched last. The
 * binder holds its values from construction, so one instance binds the same row each time it is
 * invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Constructor order is the binding order, so adding or moving a parameter means renumbering every
 * bind after it.
 */
internal class UpdateConversationBinder(
  private val type: Long,
  private val title: String,
  private val avatar_uri: String,
  private val created_at: Long,
  private val updated_at: Long,
  private val created_by: String,
  private val last_message_id: String,
  private val unread_count: Long,
  private val pinned: Long,
  private val archived: Long,
  private val draft: String,
  private val settings_disappearing_timer_seconds: Long?,
  private val settings_mute_until: Long?,
  private val settings_notifications_enabled: Long,
  private val settings_save_media_to_gallery: Long,
  private val conversation_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  /**
   * Positions 1–15 carry column values and conversation_id comes last, at 16. A null disappearing
   * timer or mute_until is bound as SQL NULL. Several adjacent Longs and Strings mean a reordering
   * still compiles.
   */
  override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, type)
    statement.bindString(2, title)
    statement.bindString(3, avatar_uri)
    statement.bindLong(4, created_at)
    statement.bindLong(5, updated_at)
    statement.bindString(6, created_by)
    statement.bindString(7, last_message_id)
    statement.bindLong(8, unread_count)
    statement.bindLong(9, pinned)
    statement.bindLong(10, archived)
    statement.bindString(11, draft)
    // The two nullable settings are the only values here that can bind SQL NULL. Every other slot
    // always receives a value.
    statement.bindLong(12, settings_disappearing_timer_seconds)
    statement.bindLong(13, settings_mute_until)
    statement.bindLong(14, settings_notifications_enabled)
    statement.bindLong(15, settings_save_media_to_gallery)
    // Putting the id anywhere but last would shift every other value by one slot and still
    // compile.
    statement.bindString(16, conversation_id)
  }
}
