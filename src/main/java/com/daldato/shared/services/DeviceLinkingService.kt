package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.messaging.EncryptedTransport

class DeviceLinkingService(
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    private val sync: DeltaSyncService
) {
    /** Primary side: begin linking a candidate device once its key has been confirmed. */
    fun authorize(candidate: DeviceId, verifiedKey: ByteArray, confirmed: Boolean): Result<SignedLinkChallenge> = runCatching {
        // An unconfirmed key throws here, and runCatching turns that into a failed Result before
        // any link state starts.
        require(confirmed)
        trust.beginLink(crypto.deviceId, candidate, verifiedKey)
    }

    /** New device side: sign only after the primary fingerprint has been confirmed. */
    fun prove(challenge: SignedLinkChallenge, verifiedPrimaryKey: ByteArray, confirmed: Boolean): Result<ByteArray> = runCatching {
        require(confirmed)
        trust.signLink(challenge, verifiedPrimaryKey)
    }

    /** Primary side: approve the link and export the device registry. */
    fun register(candidate: Device, challenge: String, proof: ByteArray, verifiedKey: ByteArray, confirmed: Boolean): Result<SignedDeviceRegistry> = runCatching {
        require(confirmed)
        trust.approveLink(crypto.deviceId, candidate, challenge, proof, verifiedKey)
        // Runs only if approveLink did not throw, so a registry is exported only for an approved
        // link.
        trust.exportRegistry(crypto.deviceId)
    }

    suspend fun publishForSync(): Result<Unit> = result {
        trust.requireSync(crypto.deviceId)
        transport.publish(crypto.publishPreKey())
    }

    /** Sends the delta to a linked peer, establishing a session first if needed. */
    suspend fun synchronize(peer: DeviceId): Result<Int> = result {
        trust.requireSync(peer)
        trust.requireSync(crypto.deviceId)
        // Pins the registry identity before any session exists; an unregistered peer fails
        // checkNotNull.
        crypto.pinPeerIdentity(peer, DeviceTrustService.publicIdentity(checkNotNull(trust.device(peer))))
        // An existing session is reused; a prekey is claimed only when none exists.
        if (!crypto.hasSession(peer)) crypto.establishSession(peer, transport.claimPreKey(peer))
        sync.send(peer).getOrThrow()
    }

    suspend fun receive(): Result<Int> = sync.receive()
}
