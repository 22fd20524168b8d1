/*
 * Holds one stored message as immutable values: string identifiers, Long timestamps, the envelope
 * as a byte array, nullable cache and deletion columns, and text columns. It renders them as a
 * labelled multi-line listing, and no field is checked or converted on construction.
 */
package com.daldato.shared.data.db

/**
 * The generated equals and hashCode compare envelope by array identity, because ByteArray keeps
 * reference equality, so two rows holding equal bytes in separate arrays are unequal.
 */
data class Messages(
    val message_id: String,
    val conversation_id: String,
    val sender_device_id: String,
    val sent_at: Long,
    val received_at: Long,
    val envelope: ByteArray,
    val plaintext_cache_content: String?,
    val plaintext_cache_media_refs: String?,
    val plaintext_cache_encrypted_with: String?,
    val type: Long,
    val status: Long,
    val reply_to: String?,
    val edit_revision: Long,
    val disappearing_timer_seconds: Long?,
    val deleted_at: Long?,
    val deleted_scope: Long?,
    val synced: Long,
    val reactions: String,
    val metadata_mentions: String,
    val metadata_links: String,
    val metadata_hashtags: String,
    val metadata_language_hints: String,
) {
    /**
     * trimMargin drops each line's indent up to and including the bar, and contentToString lists
     * the bytes, for example [1, 2].
     */
    override fun toString(): String = """
  |Messages [
  |  message_id: $message_id
  |  conversation_id: $conversation_id
  |  sender_device_id: $sender_device_id
  |  sent_at: $sent_at
  |  received_at: $received_at
  |  envelope: ${envelope.contentToString()}
  |  plaintext_cache_content: $plaintext_cache_content
  |  plaintext_cache_media_refs: $plaintext_cache_media_refs
  |  plaintext_cache_encrypted_with: $plaintext_cache_encrypted_with
  |  type: $type
  |  status: $status
  |  reply_to: $reply_to
  |  edit_revision: $edit_revision
  |  disappearing_timer_seconds: $disappearing_timer_seconds
  |  deleted_at: $deleted_at
  |  deleted_scope: $deleted_scope
  |  synced: $synced
  |  reactions: $reactions
  |  metadata_mentions: $metadata_mentions
  |  metadata_links: $metadata_links
  |  metadata_hashtags: $metadata_hashtags
  |  metadata_language_hints: $metadata_language_hints
  |]
  """.trimMargin()
}
