/*
 * Wraps one local device's crypto so each envelope sent or received on one channel first passes
 * trust and privacy checks. seal authorizes the peer, sets up a session from a claimed prekey when
 * none exists, encrypts once and encodes the envelope. open decodes the envelope, checks its
 * channel and recipient, authorizes the sender, then decrypts with the caller's validation
 * callback. Both paths re-pin the peer's identity on every call.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel

class ServiceChannel(
    val crypto: LibSignalMessagingProvider,
    val transport: EncryptedTransport,
    val trust: DeviceTrustService,
    val privacy: PrivacyService,
    val channel: EnvelopeChannel,
    private val respectDirectBlock: Boolean = true,
    private val requireLocalSendPermission: Boolean = true,
) {
    init {
        // Transport and crypto must belong to the same device, or construction fails.
        require(transport.device == crypto.deviceId)
    }

    fun authorize(peer: DeviceId) {
        val local = trust.requireActive(crypto.deviceId)
        // Rejects if local sending is required but not permitted, if the peer cannot receive, or
        // if direct blocking applies and privacy refuses the peer.
        if (!(
            (!requireLocalSendPermission || local.permissions.sendMessages) &&
                trust.canReceive(peer) &&
                (!respectDirectBlock || privacy.allowPeer(peer))
            )
        ) throw SecurityException("Peer unavailable")
        crypto.pinPeerIdentity(peer, DeviceTrustService.publicIdentity(checkNotNull(trust.device(peer))))
    }

    suspend fun seal(
        peer: DeviceId, id: String, bytes: ByteArray
    ): ByteArray {
        authorize(peer)
        if (!crypto.hasSession(peer)) crypto.establishSession(peer, transport.claimPreKey(peer))
        return EncryptedEnvelope(
            id, crypto.deviceId, peer, crypto.sealOnce(peer, id, bytes), channel
        ).encode()
    }

    fun open(
        wire: ByteArray, validate: (ByteArray, EncryptedEnvelope) -> Unit
    ): Pair<EncryptedEnvelope, ByteArray> {
        val envelope = EncryptedEnvelope.decode(wire)
        require(envelope.channel == channel && envelope.recipient == crypto.deviceId)
        authorize(envelope.sender)
        return envelope to crypto.openOnce(
            envelope.sender, envelope.id, envelope.ciphertext
        ) { validate(it, envelope) }
    }
}
