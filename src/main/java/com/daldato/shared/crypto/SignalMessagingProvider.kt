package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId

/**
 * Messaging cryptography surface.
 */
interface SignalMessagingProvider {
    /** Identifier of this device. */
    val deviceId: DeviceId
    /** Identity public key encoding. */
    fun identityPublicKey(): ByteArray
    /** Generate and store a prekey publication. */
    fun publishPreKey(): ByteArray
    /** Whether session state exists for the peer. */
    fun hasSession(peer: DeviceId): Boolean
    /** Establish a session with the peer from its publication. */
    fun establishSession(peer: DeviceId, publication: ByteArray)
    /** Encrypt for the peer's session. */
    fun encrypt(peer: DeviceId, plaintext: ByteArray): SignalCiphertext
    /** Decrypt with the peer's session. */
    fun decrypt(peer: DeviceId, ciphertext: SignalCiphertext): ByteArray
    /** Delete session state for the peer. */
    fun deleteSession(peer: DeviceId)
    /** Mark the peer verified against the expected identity. */
    fun markVerified(peer: DeviceId, expectedIdentity: ByteArray)
    /**
     * Trust recorded for the peer's identity. markVerified and pinPeerIdentity are the members
     * here that bind an expected identity to a peer, so they are the ones that shape this state.
     */
    fun trustState(peer: DeviceId): PeerTrust
    /**
     * Bind the expected identity to the peer.
     */
    fun pinPeerIdentity(peer: DeviceId, expectedIdentity: ByteArray)
    /**
     * Keyed by peer and message id, the same pair used by sealOnce, openOnce and readSentOnce.
     * Unlike forgetPeerMessage, it has no default body, so every implementation must provide it.
     */
    fun forgetMessage(peer: DeviceId, id: String)
    /**
     * Return the outbound plaintext for a message id and ciphertext that were already sent.
     */
    fun readSentOnce(peer: DeviceId, id: String, ciphertext: SignalCiphertext): ByteArray
    /** Decrypt a message once per message id; [validate] receives the plaintext. */
    fun openOnce(
        peer: DeviceId,
        id: String,
        ciphertext: SignalCiphertext,
        validate: (ByteArray) -> Unit = {},
    ): ByteArray

    /** Encrypt a message once per message id. */
    fun sealOnce(peer: DeviceId, id: String, plaintext: ByteArray): SignalCiphertext

    /**
     * Whether the peer's message with this id has been erased. Unsupported by default.
     */
    fun isPeerMessageErased(peer: DeviceId, id: String): Boolean = throw UnsupportedOperationException("Scoped erasure state unavailable")

    /** Erase one peer message. Unsupported by default. */
    fun forgetPeerMessage(peer: DeviceId, id: String): Unit = throw UnsupportedOperationException(
        "Scoped erasure unavailable"
    )
}
