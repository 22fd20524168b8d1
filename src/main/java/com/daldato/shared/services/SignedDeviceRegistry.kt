package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * A device registry as its serialized [bytes] together with a [signature] over those bytes.
 */
@Serializable
data class SignedDeviceRegistry(
    val bytes: ByteArray,
    val signature: ByteArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignedDeviceRegistry) return false
        return bytes.contentEquals(other.bytes) && signature.contentEquals(other.signature)
    }

    /**
     * The hash is built from the array contents rather than array identity, combining the two with
     * the usual multiplier of 31.
     */
    override fun hashCode(): Int = 31 * bytes.contentHashCode() + signature.contentHashCode()

    // Don't print key material.
    override fun toString(): String = "SignedDeviceRegistry(redacted)"
}
