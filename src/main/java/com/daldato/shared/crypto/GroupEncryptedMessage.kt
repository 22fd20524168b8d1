/*
 * Carries one serializable sender-key group message with its MAC, key id and message number, and
 * compares and hashes its arrays by their content.
 */
package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

/**
 * Group-encrypted message using Sender Keys.
 */
@Serializable
data class GroupEncryptedMessage(
    val ciphertext: ByteArray,
    val mac: ByteArray,
    val senderKeyId: Int,
    val messageNumber: Long,
) {
    /**
     * Equal only when both arrays hold the same bytes and senderKeyId and messageNumber both
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupEncryptedMessage) return false
        return ciphertext.contentEquals(other.ciphertext) && mac.contentEquals(other.mac) &&
            senderKeyId == other.senderKeyId && messageNumber == other.messageNumber
    }

    override fun hashCode(): Int =
        ((ciphertext.contentHashCode() * 31 + mac.contentHashCode()) * 31 + senderKeyId.hashCode()) * 31 +
            messageNumber.hashCode()
}
