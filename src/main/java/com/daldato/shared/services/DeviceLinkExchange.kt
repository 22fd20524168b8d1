/*
 * Runs a device-linking handshake between a primary device and a candidate device of the same
 * account, with each step carried as an encrypted LinkFrame on the LINK envelope channel. The
 * primary invites a candidate with a signed challenge and stores the proof the candidate returns.
 * It registers the candidate only after its user types the six-digit code derived from that
 * challenge, then sends the signed registry. The candidate stores the incoming challenge, shows
 * the code, sends its proof on accept, and imports the registry when it arrives. receive drains
 * the transport and passes each checked frame to handle, while invite, confirm, accept and handle
 * serialize their state changes on one Mutex.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.AuthorizedAccountDevice
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Platform
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Instant
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.Serializable

/**
 * Orchestrates first-device linking over the link channel.
 *
 * [receive] processes and acknowledges one drain of link frames; state
 * (pending challenges, proofs, the approved code) survives across drains.
 */
class DeviceLinkExchange(
    private val linking: DeviceLinkingService,
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    private val accountDevices: suspend () -> List<AuthorizedAccountDevice>,
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    companion object {
        /** Six-digit code derived from the challenge; the candidate shows it and the primary's user types it. */
        fun code(challenge: SignedLinkChallenge): String {
            // The hash input is a NUL-terminated label followed by the challenge id bytes, nonce,
            // primary key and candidate key, so both sides get the same code from the same
            // challenge.
            val ch = challenge.challenge
            val digest = MessageDigest.getInstance("SHA-256").digest(
                "saatva-link-code-v1\u0000".encodeToByteArray() +
                    ch.id.encodeToByteArray() + ch.nonce + ch.primaryKey + ch.candidateKey,
            )
            // Reads the first four digest bytes big-endian and masks the top bit so the Int is
            // never negative, e.g. bytes 0x80 00 00 01 give 1.
            val value = ((digest[0].toInt() and 0x7f) shl 24) or
                ((digest[1].toInt() and 0xff) shl 16) or
                ((digest[2].toInt() and 0xff) shl 8) or
                (digest[3].toInt() and 0xff)
            // The modulo keeps 0..999999 and the format pads with zeros, so a value of 1 becomes
            // "000001".
            return "%06d".format(value % 1_000_000)
        }
    }

    // Serializes invite, confirm, accept and handle so the maps below are not changed concurrently
    // by these methods.
    private val mutex = Mutex()
    // invite drops older entries for the same candidate, so invite leaves at most one live
    // challenge id per candidate.
    private val invited = LinkedHashMap<String, AuthorizedAccountDevice>() // challenge id → candidate
    // Synchronized because awaitingCode reads it without the mutex; it holds the challenge, a copy
    // of the proof and the device snapshot taken at invite time.
    private val proofs = Collections.synchronizedMap(LinkedHashMap<DeviceId, Triple<SignedLinkChallenge, ByteArray, AuthorizedAccountDevice>>())
    // Counts wrong codes per candidate and is reset by invite, by a successful confirm, and after
    // the third miss.
    private val attempts = LinkedHashMap<DeviceId, Int>()
    // Volatile because incoming() and decline touch it outside the mutex.
    @Volatile private var incoming: Pair<SignedLinkChallenge, AuthorizedAccountDevice>? = null
    @Volatile private var approved: String? = null

    // singleOrNull returns null for both zero and duplicate matches, so either case throws rather
    // than picking one device.
    private suspend fun accountDevice(id: DeviceId): AuthorizedAccountDevice {
        val self = trust.requireActive(crypto.deviceId)
        val device = accountDevices().filter { it.deviceId == id }
            .filter { it.userId == self.userId && it.status != DeviceStatus.REVOKED && it.identityPublicKey.size == 33 }
            .singleOrNull() ?: throw SecurityException("Not a device of this account")
        return device
    }

// ── Primary side ──────────────────────────────────────────────────────────

    suspend fun candidates(): Result<List<LinkCandidate>> = result {
        // Lists same-user, non-revoked devices that cannot manage devices and are not yet known to
        // trust, excluding this device.
        trust.requirePrimary(crypto.deviceId)
        val self = trust.requireActive(crypto.deviceId)
        accountDevices().filter { it.userId == self.userId && it.deviceId != crypto.deviceId &&
            it.status != DeviceStatus.REVOKED && !it.manageDevices && trust.device(it.deviceId) == null }
            .map { LinkCandidate(it.deviceId) }
    }

    /** Candidates whose proof arrived but whose registration awaits the code. */
    fun awaitingCode(): List<DeviceId> = synchronized(proofs) { proofs.filterValues { it.first.challenge.expiresAt > now() }.keys.toList() }

    suspend fun invite(candidate: DeviceId): Result<Unit> = result {
        mutex.withLock {
            val device = accountDevice(candidate)
            require(!device.manageDevices && trust.device(candidate) == null)
            val challenge = linking.authorize(candidate, device.identityPublicKey, confirmed = true).getOrThrow()
            // Removes stale challenge ids for this candidate so a proof for an earlier challenge
            // no longer matches.
            invited.entries.removeAll { it.value.deviceId == candidate }
            invited[challenge.challenge.id] = device
            // A new invitation discards any earlier proof and wrong-code count for the candidate.
            proofs.remove(candidate)
            attempts.remove(candidate)
            send(device, LinkFrame(id = UUID.randomUUID().toString(), sender = crypto.deviceId, recipient = candidate, step = LinkStep.CHALLENGE, challenge = challenge))
        }
    }

    /** Confirms the out-of-band code, then registers the candidate and sends it the registry. */
    suspend fun confirm(candidate: DeviceId, typed: String): Result<Boolean> = result {
        mutex.withLock {
        val (challenge, bs, device) = proofs[candidate] ?: error("Nothing to confirm")
        // Expiry is checked before the code, so an expired invitation throws instead of consuming
        // an attempt.
        if (challenge.challenge.expiresAt <= now()) throw IllegalArgumentException("Invitation expired")
        // Compares bytes with MessageDigest.isEqual, which returns false for differing lengths;
        // only surrounding whitespace of the typed code is ignored.
        if (!MessageDigest.isEqual(code(challenge).encodeToByteArray(), typed.trim().encodeToByteArray())) {
            val tries = (attempts[candidate] ?: 0) + 1
            attempts[candidate] = tries
            // Tries run 1, 2, 3; at the third miss the proof, invitation and counter are dropped,
            // so the primary must invite again.
            if (tries >= 3) { proofs.remove(candidate); invited.remove(challenge.challenge.id); attempts.remove(candidate) }
            // Returns false from the lambda, which result then wraps as a successful
            // Result(false).
            return@withLock false
        }
        val live = accountDevice(candidate)
        // Re-reads the device and requires its identity key to be unchanged since the proof was
        // stored.
        require(MessageDigest.isEqual(live.identityPublicKey, device.identityPublicKey))
        val nowInstant = Instant.fromEpochMilliseconds(now())
        val newDevice = Device(
            deviceId = device.deviceId,
            userId = device.userId,
            platform = Platform.ANDROID,
            deviceName = "Linked device",
            identityKeyPublic = Base64.getEncoder().encodeToString(device.identityPublicKey),
            signedPreKeyPublic = "",
            preKeyBundle = "",
            linkedAt = nowInstant,
            lastActiveAt = nowInstant,
            status = DeviceStatus.UNVERIFIED,
            // Local authorization record for the non-manager.
            permissions = DevicePermissions(syncHistory = true),
        )
        // If register throws, the state below is not cleared, so confirm can be retried with the
        // same proof.
        val registry = linking.register(newDevice, challenge.challenge.id, bs, device.identityPublicKey, confirmed = true).getOrThrow()
        proofs.remove(candidate); attempts.remove(candidate); invited.remove(challenge.challenge.id)
        send(live, LinkFrame(id = UUID.randomUUID().toString(), sender = crypto.deviceId, recipient = candidate, step = LinkStep.REGISTRY, registry = registry))
        true
        }
    }

// ── Candidate side ────────────────────────────────────────────────────────

    fun incoming(): IncomingLinkRequest? = incoming?.takeIf { it.first.challenge.expiresAt > now() }
        ?.let { (c, p) -> IncomingLinkRequest(p.deviceId, code(c)) }

    suspend fun accept(): Result<Unit> = result {
        mutex.withLock {
        val pending = incoming ?: error("No link request")
        val (challenge, primary) = pending
        val live = accountDevice(primary.deviceId)
        // The sender of the challenge must still be a manager whose current key matches the key
        // signed into the challenge.
        require(live.manageDevices && MessageDigest.isEqual(live.identityPublicKey, challenge.challenge.primaryKey))
        val bs = linking.prove(challenge, live.identityPublicKey, confirmed = true).getOrThrow()
        // decline can run while prove is suspended; the identity check stops a declined request
        // from sending its proof.
        check(incoming === pending) { "Link request declined" }
        send(live, LinkFrame(id = UUID.randomUUID().toString(), sender = crypto.deviceId, recipient = primary.deviceId, step = LinkStep.PROOF, challenge = challenge, proof = bs))
        approved = code(challenge)
        // A decline during the send withdraws the shown code.
        if (incoming !== pending) approved = null
        incoming = null
        }
    }

    /** The displayed code for the accepted (not yet confirmed) request. */
    fun approvedCode(): String? = approved

    // Runs without the mutex, so it can interleave with accept; accept re-checks incoming for that
    // reason.
    fun decline() { incoming = null; approved = null }

// ── Drains ────────────────────────────────────────────────────────────────

    /** Process and acknowledge one drain of link frames. */
    suspend fun receive(): Result<LinkReceipt> = result {
        var handled = 0
        var registered = false
        for (bytes in transport.receive()) {
            // Undecodable bytes are skipped without acknowledgement.
            val envelope = try { EncryptedEnvelope.decode(bytes) } catch (_: IllegalArgumentException) { continue }
            // Frames on other channels are left unacknowledged for their own consumers.
            if (envelope.channel != EnvelopeChannel.LINK) continue
            try {
                if (envelope.recipient != crypto.deviceId) throw SecurityException("Misrouted")
                val sender = accountDevice(envelope.sender)
                crypto.pinPeerIdentity(sender.deviceId, sender.identityPublicKey)
                var frame: LinkFrame? = null
                // The callback checks purpose, id, sender and recipient against the envelope, so a
                // frame copied into another envelope is rejected.
                val plaintext = crypto.openOnce(sender.deviceId, envelope.id, envelope.ciphertext) { p ->
                    val decoded = try { serviceJson.decodeFromString(LinkFrame.serializer(), p.decodeToString()) }
                        catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
                    require(decoded.purpose == "saatva-link-frame-v1" && decoded.id == envelope.id &&
                        decoded.sender == envelope.sender && decoded.recipient == crypto.deviceId)
                    frame = decoded
                }
                // Zeroes the decrypted bytes once the frame has been decoded.
                plaintext.fill(0)
                val done = handle(sender, checkNotNull(frame))
                if (done) registered = true
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Drop malformed, forged or replayed frames (acknowledged below).
            }
            // Every LINK envelope is acknowledged even when its frame failed, so a rejected frame
            // is not redelivered.
            transport.acknowledge(envelope.id)
            handled++
        }
        LinkReceipt(handled, registered)
    }

    // Returns true only for a REGISTRY frame, which receive reports as registered.
    private suspend fun handle(sender: AuthorizedAccountDevice, frame: LinkFrame): Boolean = mutex.withLock {
        when (frame.step) {
            LinkStep.CHALLENGE -> {
                val c = checkNotNull(frame.challenge)
                val ch = c.challenge
                // A challenge is accepted only from a manager naming itself as primary and this
                // device as candidate, with both keys matching.
                require(sender.manageDevices && ch.primary == sender.deviceId && ch.candidate == crypto.deviceId)
                require(MessageDigest.isEqual(ch.primaryKey, sender.identityPublicKey) &&
                    MessageDigest.isEqual(ch.candidateKey, crypto.identityPublicKey()))
                require(ch.expiresAt > now())
                // A newer valid challenge replaces any pending one.
                incoming = c to sender
                false
            }
            LinkStep.PROOF -> {
                val c = checkNotNull(frame.challenge)
                val proof = checkNotNull(frame.proof)
                // A proof is accepted only for a challenge id this primary issued and still holds.
                val candidate = invited[c.challenge.id] ?: error("Unknown invitation")
                require(candidate.deviceId == sender.deviceId && MessageDigest.isEqual(candidate.identityPublicKey, sender.identityPublicKey))
                // Proofs must be 1 to 256 bytes and arrive before the challenge expires; the
                // stored copy is not affected by later changes to the frame's array.
                require(proof.size in 1..256 && c.challenge.expiresAt > now())
                proofs[sender.deviceId] = Triple(c, proof.copyOf(), candidate)
                false
            }
            LinkStep.REGISTRY -> {
                require(sender.manageDevices)
                trust.importRegistry(checkNotNull(frame.registry), sender.identityPublicKey)
                // Registration finished, so the shown code is withdrawn.
                approved = null
                true
            }
        }
    }

// ── Sealing the link channel ──────────────────────────────────────────────

    private suspend fun send(peer: AuthorizedAccountDevice, frame: LinkFrame) {
        crypto.pinPeerIdentity(peer.deviceId, peer.identityPublicKey)
        // Without a session, claims a prekey and passes it with the peer's id and identity key to
        // signedPublicMaterial before building the session from it.
        if (!crypto.hasSession(peer.deviceId)) {
            val material = transport.claimPreKey(peer.deviceId)
            LibSignalMessagingProvider.signedPublicMaterial(
                material, peer.deviceId, peer.identityPublicKey,
            )
            crypto.establishSession(peer.deviceId, material)
        }
        val plaintext = serviceJson.encodeToString(LinkFrame.serializer(), frame).encodeToByteArray()
        try {
            val ciphertext = crypto.sealOnce(peer.deviceId, frame.id, plaintext)
            val envelope = EncryptedEnvelope(frame.id, crypto.deviceId, peer.deviceId,
                ciphertext, EnvelopeChannel.LINK)
            transport.submit(envelope.encode())
        } finally {
            // The serialized frame is zeroed in finally, even if sealing or submitting throws.
            plaintext.fill(0)
        }
    }
}

/**
 * The purpose default is the value receive requires, binding each decoded payload to this frame
 * format.
 */
@Serializable
private data class LinkFrame(
    val purpose: String = "saatva-link-frame-v1",
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val step: LinkStep,
    val challenge: SignedLinkChallenge? = null,
    val proof: ByteArray? = null,
    val registry: SignedDeviceRegistry? = null,
) {
    /**
     * proof is compared by content, because ByteArray equality is by reference.
     */
    override fun equals(other: Any?): Boolean =
        other is LinkFrame &&
            purpose == other.purpose &&
            id == other.id &&
            sender == other.sender &&
            recipient == other.recipient &&
            step == other.step &&
            challenge == other.challenge &&
            proof.contentEquals(other.proof) &&
            registry == other.registry

    /**
     * Mixes each field with factor 31 and uses contentHashCode for proof, staying consistent with
     * equals.
     */
    override fun hashCode(): Int =
        ((
            ((((purpose.hashCode() * 31 + id.hashCode()) * 31 + sender.hashCode()) * 31 + recipient.hashCode()) * 31 +
                step.hashCode()) * 31 + (challenge?.hashCode() ?: 0)
        ) * 31 + (proof?.contentHashCode() ?: 0)) * 31 + (registry?.hashCode() ?: 0)

    /**
     * Keeps the challenge, proof and registry out of logs and error messages.
     */
    override fun toString(): String = "LinkFrame(redacted)"
}
