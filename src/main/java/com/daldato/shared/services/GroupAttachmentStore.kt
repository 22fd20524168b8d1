package com.daldato.shared.services

class GroupAttachmentStore(
    private val service: PrivateGroupApplicationService,
    private val group: String,
) : EncryptedAttachmentStore {
    /**
     * A failed backend Result is rethrown as its exception.
     */
    override suspend fun put(id: String, ciphertext: ByteArray) =
        service.backend.uploadGroupBlob(group, id, ciphertext).getOrThrow()

    override suspend fun get(id: String): ByteArray =
        service.backend.downloadGroupBlob(group, id).getOrThrow()

    /**
     * Always throws; group blobs cannot be removed through this store.
     */
    override suspend fun delete(id: String) =
        throw UnsupportedOperationException("Group retention cleanup requires authority")
}
