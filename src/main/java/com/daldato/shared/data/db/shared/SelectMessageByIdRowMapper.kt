/*
 * Builds a Messages object from the twenty-two column values a cursor mapper supplies, handing
 * each argument to the constructor at the same position with no conversion.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Messages

/**
 * This object's function type matches the mapper parameter of SelectMessageByIdCursorMapper, so it
 * can be plugged in there to produce Messages rows.
 */
internal object SelectMessageByIdRowMapper : (String, String, String, Long, Long, ByteArray, String?, String?, String?, Long, Long, String?, Long, Long?, Long?, Long?, Long, String, String, String, String, String) -> Messages {
  /**
   * Several neighbouring parameters share a type: the three leading Strings, the five trailing
   * Strings and the Long runs. Because the constructor call is positional, swapping
   * conversation_id and sender_device_id, or any two metadata strings, would compile but store
   * data in the wrong properties. Values such as is_phantom and envelope are copied as read, with
   * no decoding here.
   */
  public override fun invoke(
    message_id_: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    ratchet_counter: Long,
    envelope: ByteArray,
    idempotency_key: String?,
    in_reply_to_message_id: String?,
    forwarded_from_message_id: String?,
    forwarded_count: Long,
    is_phantom: Long,
    tags: String?,
    cipher_version: Long,
    rotation_seq: Long?,
    prev_ratchet_counter: Long?,
    hkdf_salt: Long?,
    ephemeral_ttl_seconds: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ): Messages = Messages(
    message_id_,
    conversation_id,
    sender_device_id,
    sent_at,
    ratchet_counter,
    envelope,
    idempotency_key,
    in_reply_to_message_id,
    forwarded_from_message_id,
    forwarded_count,
    is_phantom,
    tags,
    cipher_version,
    rotation_seq,
    prev_ratchet_counter,
    hkdf_salt,
    ephemeral_ttl_seconds,
    reactions,
    metadata_mentions,
    metadata_links,
    metadata_hashtags,
    metadata_language_hints,
  )
}
