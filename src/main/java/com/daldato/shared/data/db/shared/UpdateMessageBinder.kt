/*
 * Binds twenty-two message values to a prepared statement: construction stores them, and invoke
 * writes them to parameters 1 through 22 in the same order as the constructor.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateMessageBinder(
  private val message_id: String,
  private val conversation_id: String,
  private val sender_device_id: String,
  private val sent_at: Long,
  private val received_at: Long,
  private val envelope: ByteArray,
  private val plaintext_cache_content: String,
  private val plaintext_cache_media_refs: String,
  private val plaintext_cache_encrypted_with: String,
  private val type: Long,
  private val status: Long,
  private val reply_to: String,
  private val edit_revision: Long,
  private val disappearing_timer_seconds: Long?,
  private val deleted_at: Long?,
  private val deleted_scope: Long?,
  private val synced: Long,
  private val reactions: String,
  private val metadata_mentions: String,
  private val metadata_links: String,
  private val metadata_hashtags: String,
  private val metadata_language_hints: String,
) : Function1<SqlPreparedStatement, Unit> {
  public override operator fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, message_id)
    statement.bindString(2, conversation_id)
    statement.bindString(3, sender_device_id)
    statement.bindLong(4, sent_at)
    statement.bindLong(5, received_at)
    // envelope is the only byte-array value and goes through bindBytes at index 6.
    statement.bindBytes(6, envelope)
    // The three plaintext_cache fields are bound as separate strings at consecutive indexes 7, 8
    // and 9.
    statement.bindString(7, plaintext_cache_content)
    statement.bindString(8, plaintext_cache_media_refs)
    statement.bindString(9, plaintext_cache_encrypted_with)
    statement.bindLong(10, type)
    statement.bindLong(11, status)
    statement.bindString(12, reply_to)
    statement.bindLong(13, edit_revision)
    // Indexes 14 to 16 take nullable Longs; a null disappearing_timer_seconds, deleted_at or
    // deleted_scope binds SQL NULL.
    statement.bindLong(14, disappearing_timer_seconds)
    statement.bindLong(15, deleted_at)
    statement.bindLong(16, deleted_scope)
    statement.bindLong(17, synced)
    // reactions and the four metadata fields fill the last five indexes, 18 to 22, each bound as a
    // string.
    statement.bindString(18, reactions)
    statement.bindString(19, metadata_mentions)
    statement.bindString(20, metadata_links)
    statement.bindString(21, metadata_hashtags)
    statement.bindString(22, metadata_language_hints)
  }
}
