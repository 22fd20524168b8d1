/*
 * Wraps six column values in a Group_sender_keys by passing them in order to its constructor. Its
 * signature matches the mapper that SenderKeyCursorMapper accepts.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Group_sender_keys

internal object SenderKeyRowMapper : (String, String, Long, ByteArray, ByteArray, ByteArray) -> Group_sender_keys {
  /**
   * All six parameters are non-nullable, so a caller must deal with any NULL column before
   * calling.
   */
  override operator fun invoke(
    group_id_: String,
    sender_device_id_: String,
    iteration: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray
  ): Group_sender_keys = Group_sender_keys(group_id_, sender_device_id_, iteration, chain_key,
                signature_key_pair_public, signature_key_pair_private)
}
