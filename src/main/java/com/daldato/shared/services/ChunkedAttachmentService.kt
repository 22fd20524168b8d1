/*
 * Splits a local file into fixed-size chunks and encrypts each chunk with one random
 * per-attachment key. It writes the ciphertexts to the spool, later copies them to the encrypted
 * blob store, and decrypts them back into a SecureAttachmentAssembly. Progress for each attachment
 * is kept in state.chunkedAttachments, keyed by the reference id, as a ChunkTransfer with a ready
 * flag and a set of uploaded chunk indices, so an interrupted upload can resume. upload needs an
 * entry that prepare marked ready, while download needs only a reference. prepare, upload,
 * download and delete rethrow cancellation and return every other failure as a
 * CommunicationsException.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.ByteBuffer
import java.nio.charset.CodingErrorAction
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.Serializable

class ChunkedAttachmentService internal constructor(
    private val blobs: EncryptedAttachmentStore,
    private val spool: TransactionalSecureStorage,
    private val state: LocalServiceStore
) {
    fun assembly(id: String): SecureAttachmentAssembly = SecureAttachmentAssembly(spool, id)
    internal fun bind(message: String, reference: String) = state.transaction {
        bindAttachment(it, message, reference)
    }

    internal fun messageAssembly(
        message: String,
        authorize: suspend () -> Boolean
    ): SecureAttachmentAssembly {
        // getOrPut makes the first call for a message create and store a random assembly id. Later
        // calls for the same message get back the first id in the stored set.
        val id = state.transaction {
            it.attachmentAssemblies.getOrPut(message) { mutableSetOf(UUID.randomUUID().toString()) }.first()
        }
        return SecureAttachmentAssembly(spool, id, authorize)
    }
    /**
     * Lists every tracked transfer, including ones that prepare has not finished. toList returns a
     * snapshot taken inside the transaction.
     */
    fun pending(): List<String> = state.transaction {
        it.chunkedAttachments.keys.toList()
    }

    // 12-byte nonce: 8-byte per-attachment prefix followed by the chunk index.
    private fun nonce(reference: ChunkedAttachmentReference, index: Int): ByteArray = ByteBuffer
        .allocate(12)
        .put(reference.noncePrefix)
        .putInt(index)
        .array()

    // Binds each chunk's ciphertext to the attachment metadata and its position.
    private fun aad(reference: ChunkedAttachmentReference, index: Int): ByteArray = serviceJson
        .encodeToString(
            ChunkHeader(
                id = reference.id,
                kind = reference.kind,
                mime = reference.mime,
                size = reference.size,
                chunkSize = reference.chunkSize,
                count = reference.chunks.size,
                index = index
            )
        )
        .encodeToByteArray()

    /**
     * Every check uses require, or UUID.fromString, which also throws IllegalArgumentException on
     * a malformed string, so callers report a bad reference as INVALID_INPUT. Comparing the
     * round-tripped UUID with the original string also rejects non-canonical spellings such as
     * uppercase.
     */
    private fun validate(reference: ChunkedAttachmentReference) {
        require(
            reference.version == 2 &&
                UUID.fromString(reference.id).toString() == reference.id &&
                reference.size in 1..MAX_SIZE &&
                reference.chunkSize == CHUNK_SIZE &&
                reference.key.size == 32 && reference.noncePrefix.size == 8
        )
        val chunkSize = reference.chunkSize.toLong()
        // Ceiling division. For example, a size of 5242881 with a chunk size of 2097152 gives
        // (5242881 + 2097151) / 2097152 = 3 chunks.
        val expectedChunks = ((reference.size + chunkSize - 1L) / chunkSize).toInt()
        require(reference.chunks.size == expectedChunks)
        // Chunk ids are also the spool and blob keys, so a duplicate would make two chunks share
        // one stored object.
        require(reference.chunks.map(AttachmentChunk::id).toSet().size == reference.chunks.size)
        // Every chunk except the last holds a full chunk. In the 3-chunk example the sizes must be
        // 2097152, 2097152 and 5242881 - 2 * 2097152 = 1048577.
        reference.chunks.forEachIndexed { index, chunk ->
            require(
                UUID.fromString(chunk.id).toString() == chunk.id &&
                    chunk.ciphertextHash.size == 32 &&
                    chunk.plaintextSize == minOf(
                        chunkSize,
                        reference.size - index.toLong() * chunkSize
                    ).toInt()
            )
        }
    }

    suspend fun prepare(
        file: File,
        kind: AttachmentKind,
        mime: String
    ): Result<ChunkedAttachmentReference> = try {
        Result.success(withContext(Dispatchers.IO) {
            // Empty files and files over MAX_SIZE are rejected here, before anything is stored.
            require(file.isFile && file.length() in 1..MAX_SIZE)
            // Length and modification time are captured so the check after reading can detect a
            // file that changed while it was being read.
            val originalLength = file.length()
            val originalModified = file.lastModified()
            val count = ((originalLength + CHUNK_SIZE - 1L) / CHUNK_SIZE).toInt()
            // Wiped in the finally block below, which is why the returned reference carries a
            // copy.
            val plaintextKey = ContentProtection.random(32)
            // Set only after the transfer entry has been recorded, so the cleanup path knows
            // whether there is anything to undo.
            var spoolWritten = false
            val reference = ChunkedAttachmentReference(
                id = UUID.randomUUID().toString(),
                kind = kind,
                mime = mime,
                size = originalLength,
                chunkSize = CHUNK_SIZE,
                noncePrefix = ContentProtection.random(8),
                key = plaintextKey,
                chunks = List(count) {
                    // Hashes start empty and are filled with the ciphertext hash as each chunk is
                    // encrypted.
                    AttachmentChunk(
                        UUID.randomUUID().toString(),
                        ByteArray(0),
                        minOf(CHUNK_SIZE.toLong(), originalLength - it.toLong() * CHUNK_SIZE).toInt()
                    )
                }
            )
            try {
                // Quota check: fewer than 64 tracked transfers, and the sizes of all of them plus
                // this file must not exceed MAX_SPOOL_SIZE. Entries are registered with ready
                // false before any chunk is written, so partly spooled chunks stay listed by
                // pending() and can be removed by delete.
                state.transaction {
                    require(
                        it.chunkedAttachments.size < 64 &&
                            it.chunkedAttachments.values.sumOf { item -> item.reference.size }
                                .let { total -> total + originalLength <= MAX_SPOOL_SIZE }
                    )
                    it.chunkedAttachments[reference.id] = ChunkTransfer(reference)
                    spoolWritten = true
                }
                // A plain-text attachment must be a DOCUMENT and is decoded completely in a
                // separate pass. Any malformed byte raises a CharacterCodingException, which is
                // reported as STORAGE_FAILURE.
                if (mime == "text/plain") {
                    require(kind == AttachmentKind.DOCUMENT)
                    // Rejects plain text that is not valid UTF-8.
                    val decoder = Charsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                    InputStreamReader(FileInputStream(file), decoder).use { reader ->
                        val chars = CharArray(4096)
                        try {
                            while (reader.read(chars) >= 0) {
                                currentCoroutineContext().ensureActive()
                            }
                        } finally {
                            // The decode buffer may hold file text, so it is cleared however the
                            // loop ends.
                            chars.fill('\u0000')
                        }
                    }
                }
                // Second pass over the file that fills each chunk to exactly its precomputed
                // plaintextSize.
                val committed = file.inputStream().buffered().use { input ->
                    reference.chunks.mapIndexed { index, chunk ->
                        currentCoroutineContext().ensureActive()
                        val plaintext = ByteArray(chunk.plaintextSize)
                        try {
                            var offset = 0
                            while (offset < plaintext.size) {
                                val read = input.read(plaintext, offset, plaintext.size - offset)
                                // A read of -1 means the file ended early, which turns into
                                // INVALID_INPUT.
                                require(read > 0)
                                offset += read
                            }
                            // Only the first chunk's bytes go to AttachmentService.validate,
                            // checked against kind and mime. Plain text was already checked in
                            // full above.
                            if (index == 0 && mime != "text/plain") {
                                AttachmentService(blobs, spool, state).validate(kind, mime, plaintext)
                            }
                            val encrypted = ContentProtection.encrypt(
                                plaintextKey,
                                nonce(reference, index),
                                aad(reference, index),
                                plaintext
                            )
                            // The spool entry is stored under "attachment-" plus the chunk id. The
                            // hash recorded in the reference covers the ciphertext, not the
                            // plaintext.
                            try {
                                spool.put("attachment-${chunk.id}", encrypted)
                                chunk.copy(ciphertextHash = ContentProtection.hash(encrypted))
                            } finally {
                                encrypted.fill(0)
                            }
                        } finally {
                            plaintext.fill(0)
                        }
                    }.also {
                        // After the last chunk there must be no more bytes, and the file's length
                        // and modification time must match what was captured before reading.
                        require(
                            input.read() == -1 && file.length() == originalLength &&
                                file.lastModified() == originalModified
                        )
                    }
                }
                val committedReference = reference.copy(chunks = committed)
                // Checks again that every chunk now has a 32-byte hash before the transfer is
                // marked ready.
                validate(committedReference)
                state.transaction {
                    it.chunkedAttachments[reference.id] = ChunkTransfer(committedReference, true)
                }
                // The caller gets its own copy because plaintextKey is zeroed in the finally
                // block.
                committedReference.copy(key = plaintextKey.copyOf())
            } catch (error: Exception) {
                // Deletes the spool key of every planned chunk, including chunks never written.
                // The transfer record is removed only when all of those deletes succeed, so after
                // a failed cleanup the entry remains for delete to retry.
                if (spoolWritten) {
                    var cleaned = true
                    reference.chunks.forEach {
                        try {
                            spool.delete("attachment-${it.id}")
                        } catch (deleteError: Exception) {
                            cleaned = false
                        }
                    }
                    if (cleaned) {
                        state.transaction { it.chunkedAttachments.remove(reference.id) }
                    }
                }
                // Rethrown so the outer handlers can map it to a Result.
                throw error
            } finally {
                plaintextKey.fill(0)
            }
        })
    } catch (error: CancellationException) {
        throw error
    } catch (error: CommunicationsException) {
        Result.failure(error)
    } catch (error: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (error: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    suspend fun upload(id: String): Result<ChunkedAttachmentReference> = try {
        // A missing entry fails checkNotNull with IllegalStateException and is reported as
        // STORAGE_FAILURE. A transfer that is not yet ready fails require and is reported as
        // INVALID_INPUT.
        val initial = state.transaction { checkNotNull(it.chunkedAttachments[id]) }
        require(initial.ready)
        val reference = initial.reference
        validate(reference)
        reference.chunks.forEachIndexed { index, chunk ->
            currentCoroutineContext().ensureActive()
            // The uploaded set is read fresh for each chunk, so chunks finished by an earlier,
            // interrupted call are skipped.
            if (index !in state.transaction { checkNotNull(it.chunkedAttachments[id]).uploaded }) {
                val encrypted = checkNotNull(spool.get("attachment-${chunk.id}"))
                try {
                    // Each ciphertext must be exactly 16 bytes longer than its plaintext and must
                    // match the recorded hash. The hash comparison uses MessageDigest.isEqual.
                    require(
                        encrypted.size == chunk.plaintextSize + 16 &&
                            MessageDigest.isEqual(ContentProtection.hash(encrypted), chunk.ciphertextHash)
                    )
                    blobs.put(chunk.id, encrypted)
                    // Progress is recorded right after each blob write, so a retry resumes at the
                    // first missing index. The entry is re-read inside this transaction instead of
                    // reusing the copy read for the check above.
                    state.transaction {
                        val current = checkNotNull(it.chunkedAttachments[id])
                        it.chunkedAttachments[id] = current.copy(uploaded = current.uploaded + index)
                    }
                } finally {
                    encrypted.fill(0)
                }
            }
        }
        // Returns a copy of the key, so the caller can wipe its key without touching the
        // reference's array.
        Result.success(reference.copy(key = reference.key.copyOf()))
    } catch (error: CancellationException) {
        throw error
    } catch (error: CommunicationsException) {
        Result.failure(error)
    } catch (error: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (error: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    suspend fun download(
        reference: ChunkedAttachmentReference,
        destination: SecureAttachmentAssembly
    ): Result<Unit> = try {
        validate(reference)
        destination.begin(reference)
        reference.chunks.forEachIndexed { index, chunk ->
            currentCoroutineContext().ensureActive()
            // Chunks the destination already holds are skipped, which lets a repeated download
            // continue where it stopped.
            if (!destination.hasChunk(index)) {
                // A missing blob throws here, outside the inner try, so the destination is not
                // aborted in that case.
                val encrypted = checkNotNull(blobs.get(chunk.id))
                try {
                    try {
                        require(
                            encrypted.size == chunk.plaintextSize + 16 &&
                                MessageDigest.isEqual(ContentProtection.hash(encrypted), chunk.ciphertextHash)
                        )
                        val plaintext = ContentProtection.decrypt(
                            reference.key,
                            nonce(reference, index),
                            aad(reference, index),
                            encrypted
                        )
                        try {
                            destination.write(index, plaintext)
                        } finally {
                            plaintext.fill(0)
                        }
                    } catch (error: Exception) {
                        // Any failure in checking, decrypting or writing a chunk aborts the
                        // destination before the error propagates.
                        destination.abort()
                        throw error
                    }
                } finally {
                    encrypted.fill(0)
                }
            }
        }
        // Reached only after every chunk has been written or was already present.
        destination.commit()
        Result.success(Unit)
    } catch (error: CancellationException) {
        throw error
    } catch (error: CommunicationsException) {
        Result.failure(error)
    } catch (error: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (error: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    suspend fun delete(id: String): Result<Unit> = try {
        // An unknown id is not an error, and delete returns success without doing anything.
        val transfer = state.transaction { it.chunkedAttachments[id] }
        transfer?.let {
            // The first failed spool or blob delete stops the loop, and the transfer record stays
            // in place so the call can be repeated.
            it.reference.chunks.forEach { chunk ->
                spool.delete("attachment-${chunk.id}")
                blobs.delete(chunk.id)
            }
            state.transaction { s -> s.chunkedAttachments.remove(id) }
            it.reference.key.fill(0)
        }
        Result.success(Unit)
    } catch (error: CancellationException) {
        throw error
    } catch (error: CommunicationsException) {
        Result.failure(error)
    } catch (error: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (error: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    companion object {
        /**
         * 2 MiB chunks, so a file of MAX_SIZE (256 MiB) splits into at most 128 chunks.
         */
        const val CHUNK_SIZE = 2 * 1024 * 1024
        const val MAX_SIZE = 256L * 1024 * 1024
        /**
         * Total size allowed across all tracked transfers. The quota check in prepare enforces it.
         */
        const val MAX_SPOOL_SIZE = 512L * 1024 * 1024
    }
}

/**
 * Serialized with serviceJson to form each chunk's associated data. Decryption rebuilds the same
 * bytes, so any change to this class or to serviceJson makes chunks encrypted earlier fail to
 * decrypt.
 */
@Serializable
private data class ChunkHeader(
    val purpose: String = "saatva-attachment-v2",
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Long,
    val chunkSize: Int,
    val count: Int,
    val index: Int
)
