/*
 * Holds one group sender key: the group, the sending device, a numeric key id, and byte arrays for
 * the chain key and the signature key pair. Arrays compare by reference by default, so equals,
 * hashCode and toString are overridden to use array contents.
 */
package com.daldato.shared.data.db

data class Group_sender_keys(
    val group_id: String,
    val sender_device_id: String,
    val key_id: Long,
    val chain_key: ByteArray,
    val signature_key_pair_public: ByteArray,
    val signature_key_pair_private: ByteArray
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Group_sender_keys) return false
        // Two records are equal only when all six fields match, with each array compared byte by
        // byte.
        return group_id == other.group_id && sender_device_id == other.sender_device_id && key_id == other.key_id &&
            chain_key.contentEquals(other.chain_key) &&
            signature_key_pair_public.contentEquals(other.signature_key_pair_public) &&
            signature_key_pair_private.contentEquals(other.signature_key_pair_private)
    }

    /**
     * Uses the multiply-by-31 fold with contentHashCode for the arrays, so equal contents hash
     * alike as equals needs.
     */
    override fun hashCode(): Int {
        var result = group_id.hashCode()
        result = 31 * result + sender_device_id.hashCode()
        result = 31 * result + key_id.hashCode()
        result = 31 * result + chain_key.contentHashCode()
        result = 31 * result + signature_key_pair_public.contentHashCode()
        result = 31 * result + signature_key_pair_private.contentHashCode()
        return result
    }

    /**
     * contentToString prints each array's bytes, the private signature key bytes included.
     */
    override fun toString(): String = """
  |Group_sender_keys [
  |  group_id: $group_id
  |  sender_device_id: $sender_device_id
  |  key_id: $key_id
  |  chain_key: ${chain_key.contentToString()}
  |  signature_key_pair_public: ${signature_key_pair_public.contentToString()}
  |  signature_key_pair_private: ${signature_key_pair_private.contentToString()}
  |]
  """.trimMargin()
}
