/*
 * Stores attachment ciphertext as files named by canonical UUID, without any lock of its own. A
 * put writes to a synced temporary file and renames it into place, while an id that already exists
 * accepts only identical content. Gets and deletes go through the same id check.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID

class FileEncryptedAttachmentStore(
    private val directory: File
) : EncryptedAttachmentStore {
    init {
        check(directory.isDirectory || directory.mkdirs())
    }

    private fun file(id: String): File {
        // Round-tripping through UUID rejects non-canonical forms such as uppercase, so an id
        // cannot name any other path.
        require(UUID.fromString(id).toString() == id)
        return File(directory, "$id.blob")
    }

    override suspend fun put(id: String, ciphertext: ByteArray) {
        require(ciphertext.size in 17..(4_194_304 + 16))
        val destination = file(id)
        if (destination.exists()) {
            require(
                MessageDigest.isEqual(
                    ContentProtection.hash(destination.readBytes()),
                    ContentProtection.hash(ciphertext)
                )
            )
            return
        }
        val staging = File.createTempFile("attachment-", ".pending", directory)
        try {
            FileOutputStream(staging).use { output ->
                output.write(ciphertext)
                output.fd.sync()
            }
            check(staging.renameTo(destination)) { "Attachment commit failed" }
        } finally { staging.delete() }
    }

    override suspend fun get(id: String): ByteArray {
        val destination = file(id)
        require(destination.length() in 17..(4_194_304 + 16))
        return destination.readBytes()
    }

    override suspend fun delete(id: String) {
        val destination = file(id)
        if (destination.exists()) check(destination.delete())
    }
}
