/*
 * Persists per-device session and sender key state as JSON records in a secure store, reaching
 * each record through a reference row in the database. The public store and get methods pass to
 * generic write and read helpers, which run inside a database transaction and return failures as
 * Result values instead of throwing. A write wipes any state already stored, encodes the new
 * record, zeroes the byte buffer, deletes the legacy database copy and then marks the row
 * initialized. A read fails while only a legacy copy exists. Decoded records are checked against
 * their row, and key arrays are zero-filled whenever state is discarded.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.SenderKey
import com.daldato.shared.crypto.Session
import com.daldato.shared.data.db.Protected_key_refs
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupId
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

/** Keeps session and sender key material in secure storage, replacing legacy database copies. */
class SecureKeyPersistence(
    private val database: SaatvaDatabase,
    private val configuredStorage: SecureStorage?,
) {
    companion object {
        /**
         * Upper bound on an encoded record, 256 * 1024 = 262144 bytes, checked both before storing
         * and before decoding.
         */
        private const val MAX_RECORD_BYTES = 256 * 1024
    }

    private val json = Json

    private val queries get() = database.saatvaDatabaseQueries

    fun storeSession(context: ConversationId, sender: DeviceId, value: Session): Result<Unit> =
        write("session", context.value, sender, value, ::wipeSession) {
            queries.deleteLegacySessionKey(context.value, sender.value)
        }

    /**
     * Yields success(null) when neither a reference row nor a legacy row exists, and a failure
     * when only the legacy row exists.
     */
    fun getSession(context: ConversationId, sender: DeviceId): Result<Session?> =
        read("session", context.value, sender, ::wipeSession) {
            queries.legacySessionKeyExists(context.value, sender.value).executeAsOne()
        }

    fun storeSenderKey(context: GroupId, sender: DeviceId, value: SenderKey): Result<Unit> =
        write("sender-key", context.value, sender, value, ::wipeSenderKey) {
            queries.deleteLegacySenderKey(context.value, sender.value)
        }

    fun getSenderKey(context: GroupId, sender: DeviceId): Result<SenderKey?> =
        read("sender-key", context.value, sender, ::wipeSenderKey) {
            queries.legacySenderKeyExists(context.value, sender.value).executeAsOne()
        }

    private inline fun <reified T> write(
        kind: String,
        context: String,
        sender: DeviceId,
        value: T,
        crossinline wipe: (T) -> Unit,
        crossinline removeLegacy: () -> Unit,
    ): Result<Unit> =
        attempt {
            // This check runs inside attempt, so a missing store becomes a failed Result rather
            // than a thrown exception.
            val storage = configuredStorage ?: error("Key secure storage not configured")
            database.transaction {
                queries.ensureProtectedKeyRef(kind, context, sender.value)
                // The row's id names the storage slot, and executeAsOne requires exactly one
                // matching row.
                val ref = queries.selectProtectedKeyRef(kind, context, sender.value).executeAsOne()
                val existing = storage.get(storageKey(ref))
                // A row already marked initialized must still have bytes in storage; otherwise the
                // write fails instead of replacing material that cannot be read.
                check(ref.initialized == 0L || existing != null) { "Protected key material unavailable" }
                // Old state is decoded, which also validates it, and wiped before it is
                // overwritten, so a corrupt or mismatched old record aborts the write.
                existing?.let { oldBytes ->
                    val old = decode<T>(oldBytes, ref, wipe)
                    wipe(old)
                }
                val record = ProtectedKeyRecord.serializer(json.serializersModule.serializer<T>())
                val encoded = json.encodeToString(record, ProtectedKeyRecord(1, ref.id, kind, context, sender, value))
                    .encodeToByteArray()
                // The plaintext buffer is zeroed whether the size check, the put or neither fails.
                try {
                    require(encoded.size <= MAX_RECORD_BYTES) { "Protected key record exceeds storage limit" }
                    storage.put(storageKey(ref), encoded)
                } finally {
                    encoded.fill(0)
                }
                // The legacy copy is deleted and the row set to initialized only after the put has
                // returned.
                removeLegacy()
                queries.markProtectedKeyRefInitialized(ref.id)
            }
        }

    private inline fun <reified T> read(
        kind: String,
        context: String,
        sender: DeviceId,
        crossinline wipe: (T) -> Unit,
        crossinline legacyExists: () -> Boolean,
    ): Result<T?> =
        attempt {
            val storage = configuredStorage ?: error("Key secure storage not configured")
            var candidate: T? = null
            try {
                database.transaction {
                    // A missing row is the normal case when nothing has been stored for this kind,
                    // context and sender.
                    val ref = queries.selectProtectedKeyRef(kind, context, sender.value).executeAsOneOrNull()
                    if (ref == null) {
                        check(!legacyExists()) { "Legacy key material requires secure migration" }
                    } else {
                        // A row still at 0 has never completed a write, so it is reported as a
                        // failure rather than read.
                        check(ref.initialized == 1L) { "Protected key record is not committed" }
                        val encoded = storage.get(storageKey(ref))
                            ?: error("Protected key material unavailable")
                        candidate = decode(encoded, ref, wipe)
                    }
                }
                candidate
            } catch (error: Exception) {
                // A decoded state must not outlive a failed transaction.
                candidate?.let(wipe)
                throw error
            }
        }

    private inline fun <reified T> decode(
        encoded: ByteArray,
        ref: Protected_key_refs,
        wipe: (T) -> Unit,
    ): T {
        // Size, UTF-8 and JSON failures all become one corrupt-record error, and the input bytes
        // are zeroed in every case.
        val record = try {
            check(encoded.size in 1..MAX_RECORD_BYTES)
            json.decodeFromString(
                ProtectedKeyRecord.serializer(json.serializersModule.serializer<T>()),
                encoded.decodeToString(throwOnInvalidSequence = true),
            )
        } catch (_: Exception) {
            error("Protected key record is corrupt")
        } finally {
            encoded.fill(0)
        }
        // The record must carry version 1 and repeat its row's slot, kind, context and sender, so
        // bytes written for slot 7 but read through slot 8 are wiped and rejected.
        if (
            record.version != 1 || record.slot != ref.id || record.kind != ref.kind ||
            record.context != ref.context_id || record.sender.value != ref.sender_device_id
        ) {
            wipe(record.state)
            error("Protected key record does not match lookup")
        }
        return record.state
    }

    /**
     * For example, kind session with row id 7 gives keyrepo-session-7.
     */
    private fun storageKey(ref: Protected_key_refs) = "keyrepo-${ref.kind}-${ref.id}"
    private inline fun <T> attempt(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        }

    /**
     * Zero-fills each key array of the session in place, public keys included.
     */
    private fun wipeSession(session: Session) {
        session.rootKey.fill(0)
        session.chainKeySend.fill(0)
        session.chainKeyReceive.fill(0)
        session.ratchetKeyPairSend.privateKey.fill(0)
        session.ratchetKeyPairSend.publicKey.fill(0)
        session.ratchetKeyPairReceive.privateKey.fill(0)
        session.ratchetKeyPairReceive.publicKey.fill(0)
    }

    /**
     * Zero-fills the chain key and both halves of the signature key pair in place.
     */
    private fun wipeSenderKey(key: SenderKey) {
        key.chainKey.fill(0)
        key.signatureKeyPair.privateKey.fill(0)
        key.signatureKeyPair.publicKey.fill(0)
    }
}
