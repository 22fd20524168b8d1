/*
 * Holds one row of stored session key state: string ids for the conversation, session and devices,
 * byte arrays for the root key, the send and receive chain keys and both ratchet key pairs, and
 * three Long counters. A data class would print, compare and hash ByteArray fields by reference,
 * so toString, equals and hashCode are written out to use each array's contents. The class only
 * carries values; no method here changes a field or derives a key.
 */
package com.daldato.shared.data.db

data class Session_keys(
    val conversation_id: String,
    val sender_device_id: String,
    val session_id: String,
    val sender_device_id_key: String,
    val recipient_device_id: String,
    val root_key: ByteArray,
    val chain_key_send: ByteArray,
    val chain_key_receive: ByteArray,
    val ratchet_key_pair_send_public: ByteArray,
    val ratchet_key_pair_send_private: ByteArray,
    val ratchet_key_pair_receive_public: ByteArray,
    val ratchet_key_pair_receive_private: ByteArray,
    val message_number_send: Long,
    val message_number_receive: Long,
    val previous_counter: Long,
) {
  /**
   * trimMargin strips each line's indent up to and including the pipe, and contentToString prints
   * an array's bytes, such as [1, 2, 3], rather than its identity.
   */
  override fun toString(): String = """
  |Session_keys [
  |  conversation_id: $conversation_id
  |  sender_device_id: $sender_device_id
  |  session_id: $session_id
  |  sender_device_id_key: $sender_device_id_key
  |  recipient_device_id: $recipient_device_id
  |  root_key: ${root_key.contentToString()}
  |  chain_key_send: ${chain_key_send.contentToString()}
  |  chain_key_receive: ${chain_key_receive.contentToString()}
  |  ratchet_key_pair_send_public: ${ratchet_key_pair_send_public.contentToString()}
  |  ratchet_key_pair_send_private: ${ratchet_key_pair_send_private.contentToString()}
  |  ratchet_key_pair_receive_public: ${ratchet_key_pair_receive_public.contentToString()}
  |  ratchet_key_pair_receive_private: ${ratchet_key_pair_receive_private.contentToString()}
  |  message_number_send: $message_number_send
  |  message_number_receive: $message_number_receive
  |  previous_counter: $previous_counter
  |]
  """.trimMargin()

  // Arrays are compared by content, unlike a generated data class equals.
  override fun equals(other: Any?): Boolean {
    // Checks run from cheapest to costliest: identity, then type, then the string ids, and only
    // then the byte-by-byte array comparisons, stopping at the first field that differs.
    if (this === other) return true
    if (other !is Session_keys) return false
    if (conversation_id != other.conversation_id) return false
    if (sender_device_id != other.sender_device_id) return false
    if (session_id != other.session_id) return false
    if (sender_device_id_key != other.sender_device_id_key) return false
    if (recipient_device_id != other.recipient_device_id) return false
    // contentEquals is true only for arrays of the same length with the same bytes in order, so
    // two arrays read separately with equal bytes count as equal.
    if (!root_key.contentEquals(other.root_key)) return false
    if (!chain_key_send.contentEquals(other.chain_key_send)) return false
    if (!chain_key_receive.contentEquals(other.chain_key_receive)) return false
    if (!ratchet_key_pair_send_public.contentEquals(other.ratchet_key_pair_send_public)) return false
    if (!ratchet_key_pair_send_private.contentEquals(other.ratchet_key_pair_send_private)) return false
    if (!ratchet_key_pair_receive_public.contentEquals(other.ratchet_key_pair_receive_public)) return false
    if (!ratchet_key_pair_receive_private.contentEquals(other.ratchet_key_pair_receive_private)) return false
    if (message_number_send != other.message_number_send) return false
    if (message_number_receive != other.message_number_receive) return false
    if (previous_counter != other.previous_counter) return false

    return true
  }

  /**
   * Arrays hash by content here and compare by content in equals. Two copies with equal bytes
   * therefore share a hash and are equal. The hashCode contract holds, since equal objects
   * hold arrays with the same content.
   */
  override fun hashCode(): Int {
    // Each step multiplies the running result by 31 and adds the next field's hash, with Int
    // overflow wrapping silently; for two fields with hashes 2 and 5 the result is 31 * 2 + 5 =
    // 67. Any field added to equals must be folded in here too.
    var result = conversation_id.hashCode()
    result = 31 * result + sender_device_id.hashCode()
    result = 31 * result + session_id.hashCode()
    result = 31 * result + sender_device_id_key.hashCode()
    result = 31 * result + recipient_device_id.hashCode()
    result = 31 * result + root_key.contentHashCode()
    result = 31 * result + chain_key_send.contentHashCode()
    result = 31 * result + chain_key_receive.contentHashCode()
    result = 31 * result + ratchet_key_pair_send_public.contentHashCode()
    result = 31 * result + ratchet_key_pair_send_private.contentHashCode()
    result = 31 * result + ratchet_key_pair_receive_public.contentHashCode()
    result = 31 * result + ratchet_key_pair_receive_private.contentHashCode()
    result = 31 * result + message_number_send.hashCode()
    result = 31 * result + message_number_receive.hashCode()
    result = 31 * result + previous_counter.hashCode()

    return result
  }
}
