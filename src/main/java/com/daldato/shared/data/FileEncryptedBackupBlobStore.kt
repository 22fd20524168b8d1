/*
 * Keeps each backup as one file, named by a random UUID, in a directory created on construction.
 * Write serializes the manifest to JSON, writes a header and three length-prefixed fields to a
 * temporary file, syncs it and renames it into place, so a returned reference names a complete
 * file. Read checks the header, each field length and the end of the file. Every method resolves
 * references through one canonical-UUID check.
 */
package com.daldato.shared.data

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FileEncryptedBackupBlobStore(private val directory: File) : EncryptedBackupBlobStore {
    init {
        // Construction fails if the directory is missing and cannot be created.
        if (!directory.isDirectory && !directory.mkdirs()) {
            throw IllegalStateException("Backup storage unavailable")
        }
    }

    // File layout: magic, version, then length-prefixed manifest, mac and payload.
    @Throws(IOException::class)
    override fun write(backup: EncryptedBackup): String {
        // These caps match the ones read enforces, so a larger field could not be read back.
        require(backup.payload.size in 1..MAX_PAYLOAD)
        require(backup.mac.size in 1..MAX_AUTH)
        val encoded = Json.encodeToString(backup.manifest).toByteArray()
        require(encoded.size in 1..MAX_MANIFEST)
        val reference = UUID.randomUUID().toString()
        val target = file(reference)
        val temporary = File.createTempFile("backup-", ".pending", directory)
        try {
            FileOutputStream(temporary).use { stream ->
                DataOutputStream(stream).apply {
                    writeInt(MAGIC)
                    writeInt(1)
                    field(encoded)
                    field(backup.mac)
                    field(backup.payload)
                    flush()
                    // Forces the bytes to disk before the rename publishes the file.
                    stream.fd.sync()
                }
            }
            // An existing target is never overwritten, and a failed rename throws instead of
            // returning a reference.
            if (target.exists() || !temporary.renameTo(target)) {
                throw IllegalStateException("Backup commit failed")
            }
        } finally {
            encoded.fill(0)
            // After a successful rename nothing remains at this path; after a failure this removes
            // the partial file.
            temporary.delete()
        }
        return reference
    }

    override fun read(reference: String): EncryptedBackup {
        val target = file(reference)
        // Upper bound: all field maxima plus magic, version and three length prefixes.
        check(target.length() in 1..(MAX_PAYLOAD + MAX_AUTH + MAX_MANIFEST + 20L)) { "Backup unavailable or corrupt" }
        return DataInputStream(FileInputStream(target)).use { input ->
            require(input.readInt() == MAGIC && input.readInt() == 1) { "Invalid backup format" }
            // Read order must match write order: manifest, mac, payload.
            val manifestBytes = input.field(MAX_MANIFEST)
            val manifest = try {
                Json.decodeFromString<BackupManifest>(manifestBytes.toString(Charsets.UTF_8))
            } finally {
                manifestBytes.fill(0)
            }
            val mac = input.field(MAX_AUTH)
            val payload = input.field(MAX_PAYLOAD)
            // Trailing bytes after the payload make the file invalid.
            check(input.read() == -1) { "Invalid backup length" }
            EncryptedBackup(manifest, payload, mac)
        }
    }

    override fun delete(reference: String) {
        val target = file(reference)
        // A missing file counts as already deleted.
        if (target.exists() && !target.delete()) throw IllegalStateException("Backup deletion failed")
    }

    private fun file(reference: String): File {
        // Only the lowercase canonical UUID form round-trips, so a reference cannot carry path
        // separators, and malformed text makes UUID.fromString throw.
        require(UUID.fromString(reference).toString() == reference) { "Invalid backup reference" }
        return File(directory, "$reference.saatvabackup")
    }

    private fun DataOutputStream.field(bytes: ByteArray) { writeInt(bytes.size); write(bytes) }
    private fun DataInputStream.field(max: Int): ByteArray {
        val length = readInt()
        // Rejects zero lengths, lengths over the cap and lengths beyond the bytes the stream
        // reports remaining, all before allocating.
        require(length in 1..max && length <= available()) { "Invalid backup length" }
        return ByteArray(length).also { readFully(it) }
    }

    companion object {
        private const val MAGIC = 0x5341424B
        private const val MAX_PAYLOAD = 64 * 1024 * 1024
        private const val MAX_MANIFEST = 4 * 1024 * 1024
        private const val MAX_AUTH = 4 * 1024
    }
}
