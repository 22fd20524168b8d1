/*
 * Carries one serializable encrypted message with its MAC, sender ratchet key and two counters,
 * and compares and hashes its arrays by their content rather than by reference.
 */
package com.daldato.shared.crypto

import kotlinx.serialization.Serializable

@Serializable
data class EncryptedMessage(
    val ciphertext: ByteArray,
    val mac: ByteArray,
    val senderRatchetKey: ByteArray,
    val previousCounter: Int,
    val messageNumber: Long,
) {
    /**
     * Two messages are equal only when all three arrays hold the same bytes and both counters
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EncryptedMessage) return false
        return ciphertext.contentEquals(other.ciphertext) && mac.contentEquals(other.mac) &&
            senderRatchetKey.contentEquals(other.senderRatchetKey) && previousCounter == other.previousCounter &&
            messageNumber == other.messageNumber
    }

    /**
     * Folds each field's hash in with multiplier 31, using content hashes for arrays so the result
     * agrees with equals.
     */
    override fun hashCode(): Int =
        (((ciphertext.contentHashCode() * 31 + mac.contentHashCode()) * 31 + senderRatchetKey.contentHashCode()) *
            31 + previousCounter.hashCode()) * 31 + messageNumber.hashCode()
}
