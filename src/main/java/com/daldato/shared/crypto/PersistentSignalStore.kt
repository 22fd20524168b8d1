/*
 * Holds libsignal protocol state as a key-to-bytes map that lives only for the length of one
 * `transaction`. Each transaction runs under the storage's exclusive lock. It loads and checks the
 * single serialized state item, or creates a new identity when none exists. It then runs the
 * caller's block, which uses the SignalProtocolStore overrides and the get/put/erase helpers,
 * writes the whole map back, and zeroes every copy. Records use string keys with prefixes such as
 * "peer:", "opk:", "spk:", "pq:", "session:" and "sender:".
 */
package com.daldato.shared.crypto

import java.io.DataInputStream
import java.io.DataOutputStream
import java.security.MessageDigest
import java.util.LinkedHashMap
import java.util.UUID
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.IdentityKeyPair
import org.signal.libsignal.protocol.InvalidKeyIdException
import org.signal.libsignal.protocol.NoSessionException
import org.signal.libsignal.protocol.SignalProtocolAddress
import org.signal.libsignal.protocol.UntrustedIdentityException
import org.signal.libsignal.protocol.groups.state.SenderKeyRecord
import org.signal.libsignal.protocol.state.IdentityKeyStore
import org.signal.libsignal.protocol.state.KyberPreKeyRecord
import org.signal.libsignal.protocol.state.PreKeyRecord
import org.signal.libsignal.protocol.state.SessionRecord
import org.signal.libsignal.protocol.state.SignalProtocolStore
import org.signal.libsignal.protocol.state.SignedPreKeyRecord
import org.signal.libsignal.protocol.util.KeyHelper

/**
 * Runs `block` against a stream over a SecretBuffer and returns the written bytes. `use` closes
 * and flushes the stream before `toByteArray`, and the buffer is wiped even if `block` throws.
 */
internal fun encodeFields(block: DataOutputStream.() -> Unit): ByteArray {
    val out = SecretBuffer()
    try {
        DataOutputStream(out).use(block)
        return out.toByteArray()
    } finally {
        out.wipe()
    }
}

internal fun DataOutputStream.field(value: ByteArray) {
    // Writes a 4-byte length prefix and then the raw bytes, which is the layout the reading
    // `field` expects.
    writeInt(value.size)
    write(value)
}

internal fun DataInputStream.field(max: Int): ByteArray {
    val size = readInt()
    // Rejects zero-length fields and any size above `max` or above the bytes left, by throwing
    // IllegalArgumentException. For example, size 33 with max 32 fails.
    require(size in 1..max && size <= available())
    return ByteArray(size).also(this::readFully)
}

/** The two-argument form of [field], for callers that name the stream. */
@JvmName("writeField")
internal fun field(output: DataOutputStream, value: ByteArray) = output.field(value)

/** The two-argument form of [field], for callers that name the stream. */
@JvmName("readField")
internal fun field(input: DataInputStream, max: Int) = input.field(max)

/// Persists every mutable libsignal record as one secure storage item.
/// Exclusive transactions keep concurrent writers from overwriting each
/// other after a prekey or session update.
class PersistentSignalStore(
    private val storage: TransactionalSecureStorage,
) : SignalProtocolStore {
    // Insertion-ordered so records are written back in a stable order. The map is filled only
    // while a transaction runs and is emptied at its end.
    private val records = LinkedHashMap<String, ByteArray>()

    /// Loads the records (creating a new identity on first use), runs [block],
    /// writes the records back and wipes the in-memory copies.
    fun <T> transaction(block: () -> T): T = storage.exclusive {
        val raw = storage.get(STATE_KEY)
        try {
            val initialized = storage.get(INITIALIZED_KEY)
            // A marker holding anything other than the single byte 1 means the identity must not
            // be used, so the transaction fails.
            check(initialized == null || initialized.contentEquals(byteArrayOf(1))) {
                "Signal identity retired"
            }
            if (raw == null) {
                // A present marker with missing state means an identity existed, so this fails
                // rather than silently generating a replacement.
                check(!storage.contains(INITIALIZED_KEY)) {
                    "Existing Signal identity unavailable"
                }
                storage.put(INITIALIZED_KEY, byteArrayOf(1))
                save("identity", IdentityKeyPair.generate().serialize())
                save(
                    "registration",
                    KeyHelper.generateRegistrationId(false).toString().encodeToByteArray(),
                )
            } else {
                DataInputStream(raw.inputStream()).use { input ->
                    check(input.readInt() == 1)
                    val count = input.readInt()
                    // At least 2 records are required, for the identity and the registration.
                    check(count in 2..10_000)
                    repeat(count) {
                        val key = input.readUTF()
                        val length = input.readInt()
                        // Each record is capped at 8 MiB and must fit in the bytes that remain.
                        check(length in 0..8_388_608 && length <= input.available())
                        // `putIfAbsent` returns non-null on a repeated key, so duplicate keys fail
                        // the load.
                        check(records.putIfAbsent(key, ByteArray(length)) == null)
                        input.readFully(records.getValue(key))
                    }
                    // Trailing bytes after the last record are rejected.
                    check(input.available() == 0)
                    // Called only for validation: it throws if the identity record is missing or
                    // does not parse.
                    getIdentityKeyPair()
                    check(getLocalRegistrationId() in 1..16380)
                }
            }
            val value = block()
            // The marker is written if still absent, so a later transaction that finds the state
            // missing fails instead of creating a new identity.
            if (!storage.contains(INITIALIZED_KEY)) {
                storage.put(INITIALIZED_KEY, byteArrayOf(1))
            }
            // Keeps the count within the range the load path accepts, since `block` may have added
            // records.
            check(records.size <= 10_000)
            val output = SecretBuffer()
            try {
                DataOutputStream(output).use { stream ->
                    stream.writeInt(1)
                    stream.writeInt(records.size)
                    // Mirrors the layout read above. `writeUTF` limits each key to 65535 encoded
                    // bytes.
                    records.forEach { (key, value) ->
                        stream.writeUTF(key)
                        stream.writeInt(value.size)
                        stream.write(value)
                    }
                }
                val persisted = output.toByteArray()
                try {
                    storage.put(STATE_KEY, persisted)
                } finally {
                    persisted.fill(0)
                }
            } finally {
                output.wipe()
            }
            value
        } finally {
            // Runs on success or failure, including a half-finished load, so no key material stays
            // in memory and the next transaction starts from an empty map.
            raw?.fill(0)
            records.values.forEach { it.fill(0) }
            records.clear()
        }
    }

    // Returns a copy so callers cannot alter or wipe the stored bytes.
    fun get(key: String): ByteArray? = records[key]?.copyOf()

    // Stores a copy, so the caller may wipe its own array afterwards.
    fun put(key: String, value: ByteArray) = save(key, value.copyOf())

    fun erase(key: String) = remove(key)

    fun eraseMessageRecords(id: String) {
        // Keys are collected into a list before removal so the map is not changed while it is
        // being iterated. With id "42", "inbox:p1:42" matches but "outbox:p1:142" does not,
        // because the suffix includes the colon.
        records.keys.filter {
            (it.startsWith("inbox:") || it.startsWith("outbox:") ||
                it.startsWith("group-in:") || it.startsWith("group-out:")) &&
                it.endsWith(":$id")
        }.forEach(::remove)
    }

    fun erasePeerMessageRecords(peer: String, id: String) {
        remove("inbox:$peer:$id")
        remove("outbox:$peer:$id")
    }

    private fun save(key: String, value: ByteArray) {
        // Any replaced value is zeroed before it is dropped.
        records.put(key, value)?.fill(0)
    }

    private fun remove(key: String) {
        records.remove(key)?.fill(0)
    }

    private fun address(value: SignalProtocolAddress) = "${value.name}:${value.deviceId}"

    // Throws InvalidKeyIdException for any missing record, including identity and registration.
    private fun required(key: String) =
        records[key] ?: throw InvalidKeyIdException("Missing protocol record")

    override fun getIdentityKeyPair() = IdentityKeyPair(required("identity"))

    override fun getLocalRegistrationId() =
        required("registration").decodeToString().toInt()

    override fun saveIdentity(address: SignalProtocolAddress, identityKey: IdentityKey): Boolean {
        // A key that differs from the one already stored throws here. That is why the method
        // always returns false: a stored key is never replaced.
        if (!isTrustedIdentity(address, identityKey, IdentityKeyStore.Direction.SENDING)) {
            throw UntrustedIdentityException(address.name, identityKey)
        }
        save("peer:${address(address)}", identityKey.serialize())
        return false
    }

    override fun isTrustedIdentity(
        address: SignalProtocolAddress,
        identityKey: IdentityKey,
        direction: IdentityKeyStore.Direction,
    ): Boolean {
        // Trust on first use: an address with no stored key is trusted, and `direction` is
        // ignored. The comparison is constant-time.
        val existing = getIdentity(address) ?: return true
        return MessageDigest.isEqual(existing.serialize(), identityKey.serialize())
    }

    override fun getIdentity(address: SignalProtocolAddress) =
        records["peer:${address(address)}"]?.let { IdentityKey(it, 0) }

    override fun loadPreKey(preKeyId: Int) = PreKeyRecord(required("opk:$preKeyId"))

    override fun storePreKey(preKeyId: Int, record: PreKeyRecord) = save("opk:$preKeyId", record.serialize())

    override fun containsPreKey(preKeyId: Int) = records.containsKey("opk:$preKeyId")

    override fun removePreKey(preKeyId: Int) = remove("opk:$preKeyId")

    override fun loadSignedPreKey(signedPreKeyId: Int) =
        SignedPreKeyRecord(required("spk:$signedPreKeyId"))

    override fun loadSignedPreKeys() = records.keys
        .filter { it.startsWith("spk:") }
        .map { loadSignedPreKey(it.substringAfter(':').toInt()) }

    override fun storeSignedPreKey(signedPreKeyId: Int, record: SignedPreKeyRecord) {
        save("spk:$signedPreKeyId", record.serialize())
    }

    override fun containsSignedPreKey(signedPreKeyId: Int) = records.containsKey("spk:$signedPreKeyId")

    override fun removeSignedPreKey(signedPreKeyId: Int) = remove("spk:$signedPreKeyId")

    override fun loadKyberPreKey(kyberPreKeyId: Int) =
        KyberPreKeyRecord(required("pq:$kyberPreKeyId"))

    override fun loadKyberPreKeys() = records.keys
        .filter { it.startsWith("pq:") }
        .map { loadKyberPreKey(it.substringAfter(':').toInt()) }

    override fun storeKyberPreKey(kyberPreKeyId: Int, record: KyberPreKeyRecord) {
        save("pq:$kyberPreKeyId", record.serialize())
    }

    override fun containsKyberPreKey(kyberPreKeyId: Int) = records.containsKey("pq:$kyberPreKeyId")

    override fun markKyberPreKeyUsed(kyberPreKeyId: Int) {
        // Throws if the record is absent, then deletes it, so each Kyber prekey is accepted only
        // once.
        required("pq:$kyberPreKeyId")
        remove("pq:$kyberPreKeyId")
    }

    override fun loadSession(address: SignalProtocolAddress) =
        records["session:${address(address)}"]?.let(::SessionRecord) ?: SessionRecord()

    @Throws(NoSessionException::class)
    override fun loadExistingSessions(addresses: List<SignalProtocolAddress>) =
        addresses.map {
            // Unlike `loadSession`, a missing session here throws instead of yielding an empty
            // record.
            if (!containsSession(it)) throw NoSessionException("Missing session")
            loadSession(it)
        }

    override fun storeSession(address: SignalProtocolAddress, record: SessionRecord) {
        save("session:${address(address)}", record.serialize())
    }

    override fun containsSession(address: SignalProtocolAddress) =
        records.containsKey("session:${address(address)}")

    override fun deleteSession(address: SignalProtocolAddress) = remove("session:${address(address)}")

    override fun getSubDeviceSessions(name: String) =
        records.keys.filter { it.startsWith("session:$name:") && ':' !in it.removePrefix("session:$name:") }
            .map { it.substringAfterLast(':').toInt() }

    override fun deleteAllSessions(name: String) {
        // Uses the same exact-name filter as `getSubDeviceSessions`.
        records.keys.filter { it.startsWith("session:$name:") && ':' !in it.removePrefix("session:$name:") }.forEach(::remove)
    }

    override fun storeSenderKey(
        address: SignalProtocolAddress,
        distributionId: UUID,
        record: SenderKeyRecord,
    ) {
        // Keyed by both address and distribution, so one sender can hold separate keys per
        // distribution.
        save("sender:${address(address)}:$distributionId", record.serialize())
    }

    override fun loadSenderKey(
        address: SignalProtocolAddress,
        distributionId: UUID,
    ) = records["sender:${address(address)}:$distributionId"]?.let(::SenderKeyRecord)

    fun eraseDistribution(distributionId: UUID) {
        // Removes every sender's key for the distribution, whatever the address.
        records.keys
            .filter { it.startsWith("sender:") && it.endsWith(":$distributionId") }
            .forEach(::remove)
    }

    private companion object {
        /**
         * Storage item names for the serialized record map and the identity marker.
         */
        const val STATE_KEY = "signal-state-v1"
        const val INITIALIZED_KEY = "signal-initialized-v1"
    }
}
