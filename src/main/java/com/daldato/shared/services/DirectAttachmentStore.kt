/*
 * Stores encrypted attachments through the runtime backend's direct-blob calls, rethrowing any
 * failed result as an exception.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

class DirectAttachmentStore(
    private val runtime: CommunicationRuntime,
    private val peer: UserId?,
) : EncryptedAttachmentStore {
    override suspend fun put(id: String, ciphertext: ByteArray) {
        // Uploading throws IllegalStateException when no peer was given, though downloads work
        // without one.
        runtime.backend.uploadDirectBlob(id, checkNotNull(peer), ciphertext).getOrThrow()
    }

    override suspend fun get(id: String): ByteArray =
        runtime.backend.downloadDirectBlob(id).getOrThrow()

    /**
     * Deletion always throws.
     */
    override suspend fun delete(id: String): Unit = throw UnsupportedOperationException(
        "Direct attachment cleanup requires authority",
    )
}
