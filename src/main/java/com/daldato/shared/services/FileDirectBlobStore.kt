/*
 * Keeps encrypted blobs on disk, each beside a reader-list file, with one lock covering every put
 * and get. A put validates the id and accounts, then either creates the list and the blob, or, if
 * the blob already exists, accepts the call only when the same uploader sends content with an
 * equal hash, so repeated uploads are harmless. A get returns the bytes only to accounts named in
 * the list.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.UserId
import java.io.File
import java.security.MessageDigest

class FileDirectBlobStore(
    private val directory: File
) : DirectBlobStore {
    private val guard = Any()

    init {
        check(directory.isDirectory || directory.mkdirs())
    }

    private fun blob(id: String) = File(directory, "$id.blob")

    private fun acl(id: String) = File(directory, "$id.readers")

    override suspend fun put(
        id: String,
        uploader: UserId,
        readers: Set<UserId>,
        ciphertext: ByteArray
    ) = synchronized(guard) {
        requireBlobId(id)
        requireAccount(uploader)
        readers.forEach { requireAccount(it) }
        // The uploader must be among the readers, and at most eight readers are allowed, uploader
        // included.
        require(uploader in readers && readers.size <= 8)
        val existing = blob(id)
        if (existing.exists()) {
            val owner = acl(id).readLines().firstOrNull()
            if (owner != uploader.value ||
                !MessageDigest.isEqual(
                    ContentProtection.hash(existing.readBytes()),
                    ContentProtection.hash(ciphertext)
                )
            ) throw SecurityException("Attachment exists")
        } else {
            // First line holds the uploader, the following lines the other readers.
            acl(id).writeText((listOf(uploader.value) + (readers - uploader).map { it.value }).joinToString("\n"))
            existing.writeBytes(ciphertext)
        }
        Unit
    }

    override suspend fun get(id: String, reader: UserId): ByteArray = synchronized(guard) {
        requireBlobId(id)
        val allowed = acl(id)
        // A missing list fails the same way as a reader who is not listed, so unknown ids and
        // refused readers look alike.
        if (!allowed.exists() || reader.value !in allowed.readLines().toSet()) {
            throw SecurityException("Attachment unavailable")
        }
        blob(id).readBytes()
    }
}
