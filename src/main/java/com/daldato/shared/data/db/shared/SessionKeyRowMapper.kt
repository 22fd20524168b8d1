/*
 * Builds a Session_keys from fifteen column values, passing each one to its constructor in the
 * order received.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Session_keys

/**
 * Its function type mirrors the mapper parameter of SessionKeyCursorMapper, so this object can be
 * passed there to turn each cursor row into a Session_keys.
 */
internal object SessionKeyRowMapper : (String, String, String, String, String, ByteArray,
    ByteArray, ByteArray, ByteArray, ByteArray, ByteArray, ByteArray, Long, Long, Long) ->
    Session_keys {
  /**
   * Position matters more than name here. The five Strings are interchangeable by type, and so are
   * the seven ByteArrays, so swapping two of them, such as chain_key_send and chain_key_receive,
   * would still compile.
   */
  override operator fun invoke(
    conversation_id_: String,
    sender_device_id_: String,
    session_id: String,
    sender_device_id_key: String,
    recipient_device_id: String,
    root_key: ByteArray,
    chain_key_send: ByteArray,
    chain_key_receive: ByteArray,
    ratchet_key_pair_send_public: ByteArray,
    ratchet_key_pair_send_private: ByteArray,
    ratchet_key_pair_receive_public: ByteArray,
    ratchet_key_pair_receive_private: ByteArray,
    send_counter: Long,
    receive_counter: Long,
    updated_at: Long
  ): Session_keys = Session_keys(conversation_id_, sender_device_id_, session_id,
                sender_device_id_key, recipient_device_id, root_key, chain_key_send,
                chain_key_receive, ratchet_key_pair_send_public, ratchet_key_pair_send_private,
                ratchet_key_pair_receive_public, ratchet_key_pair_receive_private, send_counter,
                receive_counter, updated_at)
}
