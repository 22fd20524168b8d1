/*
 * Keeps identity key material per purpose as a JSON record in SecureStorage, while the database
 * holds only a reference row with an id, a generation and a status. create, replace and
 * migrateLegacy all go through write. write inserts or advances that reference inside a
 * transaction, stores the blob under a key built from id and generation, and deletes legacy
 * database rows. read refuses the material when the reference is not LIVE or when the decoded
 * record disagrees with it. Byte arrays read or encoded here are zeroed after use.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import kotlinx.serialization.json.Json

class SecureIdentityPersistence(
    private val db: SaatvaDatabase,
    private val storage: SecureStorage?,
) {
    private val q get() = db.saatvaDatabaseQueries

    fun create(purpose: String, material: ByteArray): Result<Unit> = runCatching {
        // create never overwrites; an existing reference can only be changed through replace with
        // its current generation.
        check(q.selectIdentityRef(purpose).executeAsOneOrNull() == null) { "Explicit identity replacement required" }
        // A leftover legacy key blocks creation; its bytes are cleared either way.
        val legacy = q.selectIdentityKey(purpose).executeAsOneOrNull()
        try {
            check(legacy == null) { "Legacy identity migration required" }
        } finally {
            legacy?.fill(0)
        }
        write(purpose, material, expected = null)
    }

    fun read(purpose: String): Result<ByteArray?> = runCatching {
        val secure = checkNotNull(storage) { "Identity secure storage not configured" }
        val ref = q.selectIdentityRef(purpose).executeAsOneOrNull() ?: run {
            val legacy = q.selectIdentityKey(purpose).executeAsOneOrNull()
            try {
                check(legacy == null) { "Legacy identity migration required" }
            } finally {
                legacy?.fill(0)
            }
            // When there is neither a reference nor a legacy row, the identity does not exist and
            // the call succeeds with null.
            return@runCatching null
        }
        if (ref.status != "LIVE") error("Identity has been wiped")
        val encoded = secure.get(key(ref.id, ref.generation)) ?: error("Protected identity unavailable")
        val record = try { Json.decodeFromString(IdentityRecord.serializer(), encoded.decodeToString()) }
            catch (_: Exception) { error("Protected identity corrupt") }
        finally { encoded.fill(0) }
        // For example, a reference at generation 3 paired with a stored record of generation 2 is
        // rejected here, and the decoded material is zeroed first.
        if (record.purpose != purpose || record.generation != ref.generation || record.version != 1) {
            record.material.fill(0)
            error("Protected identity binding mismatch")
        }
        // The caller receives the decoded array itself; replace zeroes it right after this check.
        record.material
    }

    fun replace(purpose: String, material: ByteArray, expectedGeneration: Long): Result<Unit> = runCatching {
        val ref = q.selectIdentityRef(purpose).executeAsOneOrNull() ?: error("Unknown identity")
        check(ref.generation == expectedGeneration) { "Identity generation changed" }
        // Reading first makes a missing or corrupt blob abort replace before anything is written;
        // a reference that is not LIVE skips this read.
        if (ref.status == "LIVE") read(purpose).getOrThrow()?.fill(0)
        write(purpose, material, expectedGeneration)
    }

    private fun write(purpose: String, material: ByteArray, expected: Long?) {
        require(purpose.length in 1..128)
        require(material.size in 1..65536)
        val secure = checkNotNull(storage) { "Identity secure storage not configured" }
        var newKey: String? = null
        var oldKey: String? = null
        try {
            db.transaction {
                val ref = q.selectIdentityRef(purpose).executeAsOneOrNull()
                if (expected == null) {
                    check(ref == null)
                    q.insertIdentityRef(purpose)
                } else {
                    check(ref?.generation == expected)
                    oldKey = key(requireNotNull(ref).id, ref.generation)
                }
                val current = q.selectIdentityRef(purpose).executeAsOne()
                // A new identity keeps the generation its inserted reference row already holds. A
                // replacement expecting generation 4 writes generation 5, and the check blocks
                // overflow past Long.MAX_VALUE.
                val generation = if (expected == null) current.generation else {
                    check(expected < Long.MAX_VALUE); expected + 1
                }
                val destination = key(current.id, generation)
                val encoded = Json.encodeToString(
                    IdentityRecord.serializer(),
                    IdentityRecord(1, purpose, generation, material),
                ).encodeToByteArray()
                try {
                    secure.put(destination, encoded)
                    // newKey is set only after put succeeds, so the catch below deletes a blob
                    // only if it was actually stored.
                    newKey = destination
                } finally {
                    encoded.fill(0)
                }
                // Advancing the reference happens in the same transaction as the blob write, so a
                // rollback leaves the old generation current.
                if (expected != null) q.advanceIdentityGeneration(generation, purpose)
                q.secureLegacyDeletion()
                q.deleteLegacyIdentity(purpose)
            }
        } catch (error: Exception) {
            // Remove the blob stored by a transaction that did not commit.
            val destination = newKey
            if (destination != null) {
                try { secure.delete(destination) } catch (cleanup: Exception) { error.addSuppressed(cleanup) }
            }
            throw error
        }
        // The old blob is deleted only after commit, so a failed replace leaves the previous
        // generation readable.
        oldKey?.let(secure::delete)
    }

    fun migrateLegacy(): Result<Int> = runCatching {
        checkNotNull(storage) { "Identity secure storage not configured" }
        val rows = q.selectLegacyIdentities().executeAsList()
        try {
            for (row in rows) {
                // Each write commits on its own, so rows before a conflicting purpose stay
                // migrated and their legacy rows deleted.
                check(q.selectIdentityRef(row.purpose).executeAsOneOrNull() == null) {
                    "Conflicting legacy identity requires explicit recovery"
                }
                write(row.purpose, row.key_material, expected = null)
            }
            rows.size
        } finally {
            rows.forEach { it.key_material.fill(0) }
        }
    }

    fun wipe(): Result<Unit> = runCatching {
        val secure = checkNotNull(storage) { "Identity secure storage not configured" }
        val refs = q.selectAllIdentityRefs().executeAsList()
        db.transaction {
            refs.forEach { q.wipeIdentityRef(it.purpose) }
            q.secureLegacyDeletion()
            q.selectLegacyIdentities().executeAsList().forEach { row ->
                q.deleteLegacyIdentity(row.purpose)
                row.key_material.fill(0)
            }
        }
        // Blobs are deleted after the transaction commits; if a delete throws, the references are
        // already wiped.
        refs.forEach { secure.delete(key(it.id, it.generation)) }
    }

    /**
     * For example, id 7 at generation 2 gives the key "identity-7-2".
     */
    private fun key(id: Long, generation: Long) = "identity-$id-$generation"
}
