/*
 * Pairs a link challenge with a signature as one serializable value, with equality, hashing and
 * printing based on the signature's bytes rather than the array reference.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * A [LinkChallenge] together with a [signature].
 */
@Serializable
data class SignedLinkChallenge(
    val challenge: LinkChallenge,
    val signature: ByteArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignedLinkChallenge) return false
        return challenge == other.challenge && signature.contentEquals(other.signature)
    }

    /**
     * Mixes the challenge hash with the content hash of the signature bytes, so equal instances
     * under equals always hash alike.
     */
    override fun hashCode(): Int = 31 * challenge.hashCode() + signature.contentHashCode()

    override fun toString(): String =
        "SignedLinkChallenge(challenge=$challenge, signature=${signature.contentToString()})"
}
