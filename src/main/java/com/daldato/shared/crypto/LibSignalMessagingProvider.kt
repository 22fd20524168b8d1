/*
 * Wraps the libsignal protocol for one local device over a persistent transactional store. It
 * publishes signed prekey bundles, builds pairwise sessions from a peer's bundle, and encrypts and
 * decrypts both pairwise and sender-key group messages. It also tracks each peer's identity trust
 * and verification. Most methods run their body inside operation, which executes it as one store
 * transaction and maps library and precondition failures onto MessagingFailure codes. The
 * once-methods journal each message under an id-keyed entry, so a repeated seal or open returns
 * the recorded result instead of advancing a session again, and erasure tombstones block later use
 * of an id.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.security.MessageDigest
import java.util.UUID
import org.signal.libsignal.protocol.DuplicateMessageException
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.SessionBuilder
import org.signal.libsignal.protocol.SessionCipher
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.ecc.Curve
import org.signal.libsignal.protocol.ecc.ECPublicKey
import org.signal.libsignal.protocol.groups.GroupCipher
import org.signal.libsignal.protocol.groups.GroupSessionBuilder
import org.signal.libsignal.protocol.kem.KEMKeyPair
import org.signal.libsignal.protocol.kem.KEMKeyType
import org.signal.libsignal.protocol.kem.KEMPublicKey
import org.signal.libsignal.protocol.message.CiphertextMessage
import org.signal.libsignal.protocol.message.PreKeySignalMessage
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage
import org.signal.libsignal.protocol.message.SignalMessage
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SignedPreKeyRecord

/**
 * Bound at construction to one DeviceId. The store built over the given storage is shared by every
 * instance method, so the key, session and journal state all live in that storage.
 */
class LibSignalMessagingProvider(
    override val deviceId: DeviceId,
    storage: TransactionalSecureStorage
) : SignalMessagingProvider {
    /**
     * Passed to libsignal as its identity, prekey, session and sender-key store, and also used as
     * a plain key-value journal through get and put.
     */
    private val store = PersistentSignalStore(storage)

    /**
     * Catch order matters: specific failures are mapped before the final catch-all, which would
     * otherwise swallow them as CRYPTO_FAILURE.
     */
    private fun <T> operation(block: () -> T): T = try {
        store.transaction(block)
    } catch (error: MessagingSecurityException) {
        // Listed first and rethrown unchanged, so codes raised inside a body, such as
        // UNTRUSTED_IDENTITY in establishSession, are not remapped by the broader catches below.
        throw error
    } catch (_: org.signal.libsignal.protocol.UntrustedIdentityException) {
        throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY)
    } catch (_: DuplicateMessageException) {
        throw MessagingSecurityException(MessagingFailure.REPLAY)
    } catch (_: IllegalArgumentException) {
        // Failed require calls land here, so a malformed id or an out-of-range size becomes
        // INVALID_INPUT.
        throw MessagingSecurityException(MessagingFailure.INVALID_INPUT)
    } catch (_: IllegalStateException) {
        // Failed check calls land here, so for example sealOnce on an erased id fails with
        // STORAGE_FAILURE.
        throw MessagingSecurityException(MessagingFailure.STORAGE_FAILURE)
    } catch (_: Exception) {
        // Any other library failure, such as a malformed message or key or a truncated read,
        // becomes CRYPTO_FAILURE.
        throw MessagingSecurityException(MessagingFailure.CRYPTO_FAILURE)
    }

    init {
        // Runs outside operation, so a rejected id surfaces as a plain IllegalArgumentException.
        // An id must be 1 to 80 letters, digits, underscores or hyphens, and the literal
        // current-device is refused.
        require(deviceId.value != "current-device" && deviceId.value.matches(Regex("[A-Za-z0-9_-]{1,80}")))
        // Binds the storage to this device. The first construction records the id, and a later
        // construction with a different id fails the check, which operation reports as
        // STORAGE_FAILURE.
        operation {
            val stored = store.get("device")
            if (stored == null) store.put("device", deviceId.value.toByteArray())
            else check(String(stored) == deviceId.value) { "Device storage mismatch" }
        }
    }

    /**
     * These serialized bytes are what signedPublicMaterial compares against the identity carried
     * in a publication.
     */
    override fun identityPublicKey(): ByteArray = operation { store.identityKeyPair.publicKey.serialize() }

    /**
     * Publishes one fresh prekey set, then pairs the publication with the signed prekey public key
     * read back from it. signedPublicMaterial first confirms that the publication carries this
     * device's id and identity. Each call consumes one prekey id.
     */
    fun registrationMaterial(): Pair<ByteArray, ByteArray> {
        val publication = publishPreKey()
        return publication to signedPublicMaterial(publication, deviceId, identityPublicKey())
    }

    /**
     * Uses the same limit of 100 stored Kyber prekeys that publishPreKey enforces. With 97 stored
     * this returns 3, and with 120 stored it returns 0 rather than a negative count.
     */
    fun availablePreKeySlots(): Int = operation { (100 - store.loadKyberPreKeys().size).coerceAtLeast(0) }

    override fun publishPreKey(): ByteArray = operation {
        // Counter for the next one-time prekey id, starting at 1. It is advanced only at the end,
        // after every record for this id has been stored.
        val preKeyId = store.get("next-prekey")?.let { String(it).toInt() } ?: 1
        check(preKeyId in 1 until 16777216) { "Prekey capacity" }
        check(store.loadKyberPreKeys().size < 100) { "Prekey capacity" }
        val identity = store.identityKeyPair
        // The signed prekey id currently in use, defaulting to 1 before any has been created.
        val signedId = store.get("current-signed")?.let { String(it).toInt() } ?: 1
        val existingSigned = if (store.containsSignedPreKey(signedId)) store.loadSignedPreKey(signedId) else null
        // Reuses the current signed prekey while it is younger than 30 days (2,592,000,000 ms).
        // Otherwise a new key pair is generated and signed with the identity private key.
        val signed = existingSigned?.takeIf { System.currentTimeMillis() - it.timestamp < 30L * 24L * 60L * 60L * 1_000L } ?: run {
            // A missing record keeps the same id, while an expired one moves on. If signed prekey
            // 4 is 31 days old, the new one gets id 5 and current-signed becomes 5.
            val nextSignedId = if (existingSigned == null) signedId else signedId + 1
            check(nextSignedId in 1 until 16777216 && store.loadSignedPreKeys().size < 100)
            val pair = Curve.generateKeyPair()
            SignedPreKeyRecord(nextSignedId, System.currentTimeMillis(), pair, identity.privateKey.calculateSignature(pair.publicKey.serialize()))
                .also {
                    store.storeSignedPreKey(nextSignedId, it)
                    store.put("current-signed", nextSignedId.toString().toByteArray())
                }
        }
        // The EC prekey and the Kyber prekey share preKeyId, so one counter value names both
        // records.
        val prekey = PreKeyRecord(preKeyId, Curve.generateKeyPair()).also { store.storePreKey(preKeyId, it) }
        val kem = KEMKeyPair.generate(KEMKeyType.KYBER_1024)
        val kyberRecord = KyberPreKeyRecord(
            preKeyId,
            System.currentTimeMillis(),
            kem,
            identity.privateKey.calculateSignature(kem.publicKey.serialize())
        )
        store.storeKyberPreKey(preKeyId, kyberRecord)
        store.put("next-prekey", (preKeyId + 1).toString().toByteArray())
        // This field order is the layout that establishSession and signedPublicMaterial parse:
        // version 1, device id, registration id, identity key, prekey id and key, signed prekey
        // id, key and signature, then Kyber prekey id, key and signature.
        encodeFields {
            writeInt(1); writeUTF(deviceId.value); writeInt(store.localRegistrationId)
            field(this, identity.publicKey.serialize()); writeInt(preKeyId); field(this, prekey.keyPair.publicKey.serialize())
            writeInt(signed.id); field(this, signed.keyPair.publicKey.serialize()); field(this, signed.signature)
            writeInt(kyberRecord.id); field(this, kyberRecord.keyPair.publicKey.serialize()); field(this, kyberRecord.signature)
        }
    }

    override fun establishSession(peer: DeviceId, publication: ByteArray) {
        operation {
            // Bounds the whole bundle before parsing. A truncated bundle makes a read throw, and
            // operation maps that to a failure code.
            require(publication.size <= 8192)
            val input = DataInputStream(ByteArrayInputStream(publication))
            // The bundle must be format version 1 and name the same device the caller passed, so
            // one peer's bundle cannot be applied under another peer's address.
            require(input.readInt() == 1 && input.readUTF() == peer.value)
            val registrationId = input.readInt()
            // Registration ids outside 1..0x3FFC are rejected.
            require(registrationId in 1..0x3FFC)
            val identity = IdentityKey(field(input, 33))
            val preKeyId = input.readInt(); val preKey = ECPublicKey(field(input, 33), 0)
            val signedId = input.readInt(); val signed = ECPublicKey(field(input, 33), 0); val signature = field(input, 64)
            val kyberId = input.readInt(); val kyberPublic = KEMPublicKey(field(input, 2048)); val kyberSignature = field(input, 64)
            // Refuses any trailing bytes after the Kyber signature, as well as zero or negative
            // key ids.
            require(input.available() == 0 && preKeyId > 0 && signedId > 0 && kyberId > 0)
            val address = address(peer)
            // Checked in the sending direction before any session is built, so an identity the
            // store does not trust is refused with UNTRUSTED_IDENTITY rather than a mapped library
            // error.
            if (!store.isTrustedIdentity(address, identity, org.signal.libsignal.protocol.state.IdentityKeyStore.Direction.SENDING)) {
                throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY)
            }
            // The bundle uses device id 1, matching address. SessionBuilder checks the prekey
            // signatures against the bundled identity key before storing the session.
            SessionBuilder(store, address).process(org.signal.libsignal.protocol.state.PreKeyBundle(
                registrationId, 1, preKeyId, preKey, signedId, signed, signature, identity,
                kyberId, kyberPublic, kyberSignature
            ))
        }
    }

    /**
     * Not journaled: each call advances the session, unlike sealOnce.
     */
    override fun encrypt(peer: DeviceId, plaintext: ByteArray): SignalCiphertext = operation { encryptRecord(peer, plaintext) }

    /**
     * Not journaled: decrypting the same message twice reaches libsignal again, and a
     * DuplicateMessageException becomes REPLAY.
     */
    override fun decrypt(peer: DeviceId, ciphertext: SignalCiphertext): ByteArray = operation { decryptRecord(peer, ciphertext) }

    /**
     * Returns UNKNOWN when no identity is stored for the peer. VERIFIED is returned only while the
     * verified record still equals the current identity bytes, so a later identity change yields
     * UNVERIFIED.
     */
    override fun trustState(peer: DeviceId): PeerTrust = operation {
        val identity = store.getIdentity(address(peer)) ?: return@operation PeerTrust.UNKNOWN
        val verified = store.get("verified:${peer.value}")
        if (verified != null && MessageDigest.isEqual(identity.serialize(), verified)) PeerTrust.VERIFIED else PeerTrust.UNVERIFIED
    }

    /**
     * Records verification only for the identity already stored. A missing identity and differing
     * bytes both raise UNTRUSTED_IDENTITY.
     */
    override fun markVerified(peer: DeviceId, expectedIdentity: ByteArray): Unit = operation {
        val identity = store.getIdentity(address(peer))
            ?: throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY)
        if (!MessageDigest.isEqual(identity.serialize(), expectedIdentity)) {
            throw MessagingSecurityException(MessagingFailure.UNTRUSTED_IDENTITY)
        }
        store.put("verified:${peer.value}", expectedIdentity)
    }

    /**
     * The given bytes must parse as an IdentityKey; otherwise operation maps the parse failure.
     */
    override fun pinPeerIdentity(peer: DeviceId, expectedIdentity: ByteArray): Unit = operation {
        store.saveIdentity(address(peer), IdentityKey(expectedIdentity))
    }

    override fun deleteSession(peer: DeviceId): Unit = operation { store.deleteSession(address(peer)) }

    override fun hasSession(peer: DeviceId): Boolean = operation { store.containsSession(address(peer)) }

    /**
     * Writes a global tombstone keyed by id alone, so the peer argument does not scope it. Every
     * once-method checks this erased key before touching its journal.
     */
    override fun forgetMessage(peer: DeviceId, id: String): Unit = operation {
        require(id.matches(Regex("[a-f0-9-]{36}")))
        store.put("erased:$id", byteArrayOf(1)); store.eraseMessageRecords(id)
    }

    /**
     * Per-peer tombstone, checked only by sealOnce, readSentOnce and openOnce. The group
     * once-methods consult only the global tombstone.
     */
    override fun forgetPeerMessage(peer: DeviceId, id: String): Unit = operation {
        require(peer.value.matches(Regex("[A-Za-z0-9_-]{1,80}")))
        require(id.matches(Regex("[a-f0-9-]{36}")))
        store.put("erased-peer:${peer.value}:$id", byteArrayOf(1))
        store.erasePeerMessageRecords(peer.value, id)
    }

    /**
     * Reports only the per-peer tombstone, not one written by forgetMessage.
     */
    override fun isPeerMessageErased(peer: DeviceId, id: String): Boolean = operation {
        require(peer.value.matches(Regex("[A-Za-z0-9_-]{1,80}")) && id.matches(Regex("[a-f0-9-]{36}"))); store.get("erased-peer:${peer.value}:$id") != null
    }

    /**
     * verifyLifecycleStatement checks these signatures with the identity public key.
     */
    fun signLifecycleStatement(statement: ByteArray): ByteArray = operation {
        require(statement.size in 1..65536)
        store.identityKeyPair.privateKey.calculateSignature(statement)
    }

    /** Seals an outbound message once; later calls with the same id return the stored ciphertext. */
    override fun sealOnce(peer: DeviceId, id: String, plaintext: ByteArray): SignalCiphertext = operation {
        // The tombstones are checked before the format checks, so an erased id fails with
        // STORAGE_FAILURE even when its size is also out of range.
        check(store.get("erased-peer:${peer.value}:$id") == null) { "Message erased" }
        check(store.get("erased:$id") == null) { "Message erased" }
        require(
            id.matches(Regex("[a-f0-9-]{36}")) &&
                plaintext.size in 1..65536
        )
        // The journal key includes the peer, so the same id can be sealed separately for different
        // peers.
        val key = "outbox:${peer.value}:$id"
        val digest = MessageDigest.getInstance("SHA-256").digest(plaintext)
        val existing = store.get(key)
        // Replay path: the stored ciphertext is returned without calling SessionCipher, so a retry
        // does not advance the session. The plaintext must hash to the recorded digest, so reusing
        // an id for different content gives INVALID_INPUT.
        if (existing != null) {
            val input = DataInputStream(ByteArrayInputStream(existing))
            require(MessageDigest.isEqual(field(input, 32), digest))
            SignalCiphertext(input.readInt(), field(input, 73728))
        } else {
            // First seal. The record layout is digest, message type, ciphertext and plaintext, and
            // readSentOnce reads it back in that order.
            val result = encryptRecord(peer, plaintext)
            val stored = encodeFields {
                field(this, digest); writeInt(result.type); field(this, result.bytes)
                field(this, plaintext)
            }
            try {
                store.put(key, stored)
            } finally {
                // Wipes the encoded buffer held here after it has been handed to put, whether put
                // returns or throws.
                stored.fill(0)
            }
            result
        }
    }

    /** Returns the plaintext retained when the message was sealed, after matching the stored ciphertext. */
    override fun readSentOnce(peer: DeviceId, id: String, ciphertext: SignalCiphertext): ByteArray = operation {
        check(store.get("erased-peer:${peer.value}:$id") == null) { "Message erased" }
        check(store.get("erased:$id") == null)
        // Only messages sealed through sealOnce can be read back. A missing entry becomes
        // STORAGE_FAILURE.
        val retained = store.get("outbox:${peer.value}:$id") ?: throw IllegalStateException("Sent history unavailable")
        var plaintext: ByteArray? = null
        try {
            val input = DataInputStream(ByteArrayInputStream(retained))
            val digest = field(input, 32)
            // The caller's ciphertext must match the recorded type and bytes exactly before any
            // plaintext is released.
            require(input.readInt() == ciphertext.type && MessageDigest.isEqual(
                field(input, 73728),
                ciphertext.bytes
            ))
            if (input.available() <= 0) {
                // Older records carry no plaintext.
                throw IllegalStateException("Legacy sent history unavailable")
            }
            plaintext = field(input, 65536)
            // The plaintext is accepted only if nothing follows it and its SHA-256 equals the
            // digest recorded at seal time.
            val complete = input.available() == 0 &&
                MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(plaintext), digest)
            check(complete) { "Sent history corrupt" }
            plaintext
        } catch (error: Exception) {
            plaintext?.fill(0)
            throw error
        } finally {
            retained.fill(0)
        }
    }

    /**
     * Opens an inbound message once per peer and id. The first call decrypts and journals the
     * plaintext; later calls with the same ciphertext return the journaled plaintext without
     * decrypting again. validate runs on both paths and can reject the result.
     */
    override fun openOnce(peer: DeviceId, id: String, ciphertext: SignalCiphertext, validate: (ByteArray) -> Unit): ByteArray = operation {
        check(store.get("erased-peer:${peer.value}:$id") == null) { "Message erased" }
        check(store.get("erased:$id") == null) { "Message erased" }
        require(
            id.matches(Regex("[a-f0-9-]{36}")) &&
                ciphertext.bytes.size in 1..73728
        )
        val key = "inbox:${peer.value}:$id"
        // The digest covers the low byte of the type followed by the ciphertext. A redelivery
        // under the same id with other bytes or another type therefore fails the match on the
        // replay path.
        val digest = MessageDigest.getInstance("SHA-256").digest(byteArrayOf(ciphertext.type.toByte()) + ciphertext.bytes)
        val existing = store.get(key)
        if (existing != null) {
            try {
                val input = DataInputStream(ByteArrayInputStream(existing))
                // A mismatch means the id was reused for a different message, and it is rejected
                // as INVALID_INPUT.
                require(MessageDigest.isEqual(field(input, 32), digest))
                val plaintext = field(input, 65536)
                try {
                    validate(plaintext)
                    return@operation plaintext
                } catch (error: Exception) {
                    // A rejected journaled plaintext is wiped, while the journal entry itself
                    // stays.
                    plaintext.fill(0); throw error
                }
            } finally {
                existing.fill(0)
            }
        } else {
            // The session advances here, before validate runs.
            val plaintext = decryptRecord(peer, ciphertext)
            // Nothing is journaled when validation fails.
            try {
                validate(plaintext)
            } catch (error: Exception) {
                plaintext.fill(0)
                throw error
            }
            // The journal layout is digest then plaintext, which the replay path above reads back.
            val stored = encodeFields { field(this, digest); field(this, plaintext) }
            try {
                store.put(key, stored)
            } finally {
                stored.fill(0)
            }
            return@operation plaintext
        }
    }

    /**
     * Returns the serialized sender key distribution message for this distribution id under this
     * device's own address, which uses device id 1. Peers feed it to acceptDistribution.
     */
    fun groupDistribution(distribution: UUID): ByteArray = operation {
        GroupSessionBuilder(store).create(SignalProtocolAddress(deviceId.value, 1), distribution).serialize()
    }

    /**
     * Stores a peer's sender key from its distribution message, so that decryptGroup can read that
     * peer's messages.
     */
    fun acceptDistribution(peer: DeviceId, distribution: ByteArray): Unit = operation {
        GroupSessionBuilder(store).process(address(peer), SenderKeyDistributionMessage(distribution))
    }

    fun encryptGroup(distribution: UUID, plaintext: ByteArray): ByteArray = operation {
        // Group plaintext is capped at 48000 bytes and group ciphertext at 60000, the same limits
        // the group journals read with.
        require(plaintext.size in 1..48000)
        GroupCipher(store, SignalProtocolAddress(deviceId.value, 1)).encrypt(distribution, plaintext).serialize()
    }

    fun decryptGroup(peer: DeviceId, ciphertext: ByteArray): ByteArray = operation {
        require(ciphertext.size in 1..60000)
        GroupCipher(store, address(peer)).decrypt(ciphertext)
    }

    fun eraseGroup(distribution: UUID): Unit = operation { store.eraseDistribution(distribution) }

    /**
     * Group counterpart of sealOnce, journaled under the id alone. The first call returns this
     * device's distribution message and the sender-key ciphertext; a repeat returns the stored
     * pair.
     */
    fun sealGroupOnce(distribution: UUID, id: String, plaintext: ByteArray): Pair<ByteArray, ByteArray> = operation {
        check(store.get("erased:$id") == null) { "Message erased" }
        require(id.matches(Regex("[a-f0-9-]{36}")) && plaintext.size in 1..48000)
        val digest = MessageDigest.getInstance("SHA-256").digest(plaintext)
        val key = "group-out:$id"
        val existing = store.get(key)
        if (existing != null) {
            try {
                val input = DataInputStream(ByteArrayInputStream(existing))
                // A replay must name the same distribution UUID and hash to the same plaintext
                // digest; otherwise it fails with INVALID_INPUT.
                require(
                    input.readUTF() == distribution.toString() &&
                        MessageDigest.isEqual(field(input, 32), digest)
                )
                field(input, 4096) to
                    field(input, 60000)
            } finally {
                existing.fill(0)
            }
        } else {
            val own = SignalProtocolAddress(deviceId.value, 1)
            val distributionMessage = GroupSessionBuilder(store).create(own, distribution).serialize()
            val ciphertext = GroupCipher(store, own).encrypt(distribution, plaintext).serialize()
            // The record layout is UUID text, digest, distribution message and ciphertext,
            // mirrored by the reads above.
            val stored = encodeFields { writeUTF(distribution.toString()); field(this, digest); field(this, distributionMessage); field(this, ciphertext) }
            try {
                store.put(key, stored)
            } finally {
                stored.fill(0)
            }
            distributionMessage to ciphertext
        }
    }

    /**
     * Journals per peer and id. The digest covers the distribution message followed by the
     * ciphertext.
     */
    fun openGroupOnce(peer: DeviceId, id: String, distribution: ByteArray, ciphertext: ByteArray, validate: (ByteArray) -> Unit): ByteArray = operation {
        check(store.get("erased:$id") == null)
        require(id.matches(Regex("[a-f0-9-]{36}")) && distribution.size <= 4096 && ciphertext.size <= 60000)
        val key = "group-in:${peer.value}:$id"
        val digest = MessageDigest.getInstance("SHA-256").digest(distribution + ciphertext)
        val existing = store.get(key)
        if (existing != null) {
            try {
                val input = DataInputStream(ByteArrayInputStream(existing))
                require(MessageDigest.isEqual(field(input, 32), digest))
                val stored = field(input, 48000)
                try {
                    validate(stored)
                } catch (error: Exception) {
                    stored.fill(0)
                    throw error
                }
                stored
            } finally {
                existing.fill(0)
            }
        } else {
            // On first open, the sender's distribution message is processed before decrypting, so
            // no separate acceptDistribution call is needed.
            GroupSessionBuilder(store).process(address(peer), SenderKeyDistributionMessage(distribution))
            val plaintext = GroupCipher(store, address(peer)).decrypt(ciphertext)
            try {
                validate(plaintext)
            } catch (error: Exception) {
                plaintext.fill(0)
                throw error
            }
            val stored = encodeFields { field(this, digest); field(this, plaintext) }
            try {
                store.put(key, stored)
            } finally {
                stored.fill(0)
            }
            plaintext
        }
    }

    /**
     * Every peer maps to device 1 under its own id string. The local device id is refused, so no
     * session or group state is ever keyed to this device as a peer.
     */
    private fun address(peer: DeviceId): SignalProtocolAddress {
        require(peer != deviceId && peer.value.matches(Regex("[A-Za-z0-9_-]{1,80}")))
        return SignalProtocolAddress(peer.value, 1)
    }

    /**
     * The 1..65536 plaintext limit applies to both encrypt and sealOnce. The type is taken from
     * the library message so that decryptRecord can choose the matching parser.
     */
    private fun encryptRecord(peer: DeviceId, plaintext: ByteArray): SignalCiphertext {
        require(plaintext.size in 1..65536)
        val message = SessionCipher(store, address(peer)).encrypt(plaintext)
        return SignalCiphertext(message.type, message.serialize())
    }

    private fun decryptRecord(peer: DeviceId, ciphertext: SignalCiphertext): ByteArray {
        require(ciphertext.bytes.size in 1..73728)
        val cipher = SessionCipher(store, address(peer))
        // PREKEY_TYPE carries session setup from the sender, and WHISPER_TYPE uses an existing
        // session. Any other type raises INVALID_INPUT, which operation passes through unchanged.
        return when (ciphertext.type) {
            CiphertextMessage.PREKEY_TYPE -> cipher.decrypt(PreKeySignalMessage(ciphertext.bytes))
            CiphertextMessage.WHISPER_TYPE -> cipher.decrypt(SignalMessage(ciphertext.bytes))
            else -> throw MessagingSecurityException(MessagingFailure.INVALID_INPUT)
        }
    }

    companion object {
        /**
         * Parses the publishPreKey layout up to the signed prekey and returns that key's bytes. It
         * first requires version 1, the given device id, and identity bytes equal to identity.
         * Registration id, prekey id and prekey are skipped, and the fields after the signed
         * prekey key are never read.
         */
        fun signedPublicMaterial(publication: ByteArray, device: DeviceId, identity: ByteArray): ByteArray {
            require(publication.size in 100..65536)
            val input = DataInputStream(ByteArrayInputStream(publication))
            require(input.readInt() == 1 && input.readUTF() == device.value)
            input.readInt()
            val publishedIdentity = field(input, 33)
            require(publishedIdentity.contentEquals(identity))
            input.readInt(); field(input, 33); input.readInt()
            return field(input, 33)
        }

        /**
         * Returns false rather than throwing for malformed input. Only a 33-byte key, a 64-byte
         * signature and a statement of 1 to 65536 bytes reach verification.
         */
        fun verifyLifecycleStatement(publicKey: ByteArray, statement: ByteArray, signature: ByteArray): Boolean = try {
            publicKey.size == 33 && signature.size == 64 && statement.size in 1..65536 &&
                IdentityKey(publicKey).publicKey.verifySignature(statement, signature)
        } catch (_: Exception) { false }
    }
}
