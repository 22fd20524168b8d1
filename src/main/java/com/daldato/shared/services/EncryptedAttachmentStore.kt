package com.daldato.shared.services

// Storage for opaque encrypted attachments, addressed by id.
public interface EncryptedAttachmentStore {
    suspend fun put(id: String, ciphertext: ByteArray)
    /**
     * Nullable result: callers must handle null as well as thrown failures.
     */
    suspend fun get(id: String): ByteArray?
    suspend fun delete(id: String)
}
