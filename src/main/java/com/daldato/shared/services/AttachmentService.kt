/*
 * Encrypts attachment bytes under a fresh random key for each attachment and stages them locally
 * before they move to the blob store. prepare checks and seals the content, then stores the
 * ciphertext in pending storage under "attachment-<id>" and the reference in state.attachments.
 * upload later reads both back, checks the hash again and copies the ciphertext into blobs.
 * download and readPrepared go through decrypt, which checks the reference and the ciphertext
 * before and after decrypting. delete removes the attachment from all three stores.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ImagePreparationPolicy
import com.daldato.shared.domain.MessageId
import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.Serializable

class AttachmentService(
    private val blobs: EncryptedAttachmentStore,
    private val pending: TransactionalSecureStorage,
    private val state: LocalServiceStore,
) {
    companion object {
        /**
         * 4 MiB, or 4,194,304 bytes; the upper bound for plaintext in validate and for
         * reference.size in decrypt.
         */
        const val MAX_SIZE = 4 * 1024 * 1024
    }

    internal fun bind(message: MessageId, reference: String) {
        state.transaction { bindAttachment(it, message.value, reference) }
    }

    suspend fun prepareImage(
        file: File,
        preparation: LocalImagePreparation,
        policy: ImagePreparationPolicy,
    ): Result<AttachmentReference> =
        try {
            // getOrThrow turns a preparation failure into an exception, so the catch clauses below
            // map it to a result.
            val prepared = preparation.prepare(file, policy).getOrThrow()
            Result.success(
                try {
                    prepare(AttachmentKind.IMAGE, prepared.mime, prepared.bytes).getOrThrow()
                } finally {
                    // Clears the prepared bytes whether sealing succeeds or throws.
                    prepared.clear()
                },
            )
        } catch (error: CancellationException) {
            // Rethrown first, so coroutine cancellation propagates and is not caught by the
            // Exception clause.
            throw error
        } catch (error: CommunicationsException) {
            Result.failure(error)
        } catch (_: IllegalArgumentException) {
            // prepare's runCatching is unwrapped by getOrThrow, so its require failures also end
            // up here.
            Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
        } catch (_: Exception) {
            Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
        }

    // Serialized header that is bound to the ciphertext during encryption.
    private fun header(reference: AttachmentReference): ByteArray = serviceJson.encodeToString(
        AttachmentHeader(
            id = reference.id,
            kind = reference.kind,
            mime = reference.mime,
            size = reference.size,
        ),
    ).encodeToByteArray()

    fun prepare(
        kind: AttachmentKind,
        mime: String,
        plaintext: ByteArray,
        displayName: String? = null,
        durationMillis: Long? = null,
    ): Result<AttachmentReference> = runCatching {
        validate(kind, mime, plaintext)
        displayName?.let {
            // The display name must be 1 to 120 characters with no slash, backslash or control
            // character, so "a/b" is rejected.
            require(it.length in 1..120 && it.none { character -> character == '/' || character == '\\' || character.isISOControl() })
        }
        // The duration must be between 1 ms and 86,400,000 ms, which is 24 hours.
        durationMillis?.let { require(it in 1..86_400_000) }
        val id = UUID.randomUUID().toString()
        val key = ContentProtection.random(32)
        val nonce = ContentProtection.random(12)
        try {
            // The hash is empty because it can only be computed after encryption, and the header
            // leaves it out, so decrypt rebuilds the same header from the final reference.
            val unsealed = AttachmentReference(
                id = id,
                kind = kind,
                mime = mime,
                size = plaintext.size,
                nonce = nonce,
                key = key,
                ciphertextHash = ByteArray(0),
                displayName = displayName,
                durationMillis = durationMillis,
            )
            val ciphertext = ContentProtection.encrypt(key, nonce, header(unsealed), plaintext)
            val reference = unsealed.copy(ciphertextHash = ContentProtection.hash(ciphertext))
            try {
                pending.put("attachment-$id", ciphertext)
                state.transaction { it.attachments[id] = reference }
            } finally {
                // The ciphertext buffer is zeroed whether or not storing succeeds.
                ciphertext.fill(0)
            }
            // The returned reference carries its own key copy, so zeroing the local key at the
            // next finally does not blank the caller's key.
            reference.copy(key = key.copyOf())
        } finally {
            key.fill(0)
        }
    }

    suspend fun upload(id: String): Result<AttachmentReference> = result {
        // An unknown id fails through checkNotNull.
        val reference = checkNotNull(state.transaction { it.attachments[id] })
        // The staged copy is preferred, with the blob store as a fallback, so an already uploaded
        // id can be uploaded again.
        val ciphertext = checkNotNull(pending.get("attachment-$id") ?: blobs.get(id))
        try {
            // A constant-time comparison; a mismatch fails before anything is written to blobs.
            require(MessageDigest.isEqual(reference.ciphertextHash, ContentProtection.hash(ciphertext)))
            blobs.put(id, ciphertext)
        } finally {
            ciphertext.fill(0)
        }
        reference
    }

    suspend fun download(ref: AttachmentReference): Result<ByteArray> = result {
        decrypt(ref, checkNotNull(blobs.get(ref.id)))
    }

    fun readPrepared(ref: AttachmentReference): Result<ByteArray> = runCatching {
        // Only the staged copy is read, so this fails after delete.
        val ciphertext = checkNotNull(pending.get("attachment-${ref.id}")) { "Local prepared attachment unavailable" }
        decrypt(ref, ciphertext)
    }

    private fun decrypt(reference: AttachmentReference, ciphertext: ByteArray): ByteArray {
        try {
            require(
                reference.version == 1 && reference.size in 1..MAX_SIZE &&
                    reference.key.size == 32 && reference.nonce.size == 12 && reference.ciphertextHash.size == 32,
            )
            // The ciphertext must be exactly 16 bytes longer than the plaintext, so a 1000-byte
            // attachment needs 1016 bytes.
            require(ciphertext.size == reference.size + 16 && MessageDigest.isEqual(ContentProtection.hash(ciphertext), reference.ciphertextHash))
            // The header is rebuilt from the reference, so a changed id, kind, mime or size gives
            // a different header and decryption should fail.
            val plaintext = ContentProtection.decrypt(reference.key, reference.nonce, header(reference), ciphertext)
            try {
                validate(reference.kind, reference.mime, plaintext)
            } catch (error: Exception) {
                // Plaintext that fails the content checks is zeroed before the error propagates.
                plaintext.fill(0)
                throw error
            }
            return plaintext
        } finally {
            // The ciphertext passed in is always zeroed, including buffers returned by blobs and
            // pending.
            ciphertext.fill(0)
        }
    }

    suspend fun delete(id: String): Result<Unit> = result {
        pending.delete("attachment-$id")
        blobs.delete(id)
        // The removed reference's key is zeroed; a missing id is ignored through the safe calls.
        state.transaction { it.attachments.remove(id)?.key?.fill(0) }
    }

    internal fun validate(kind: AttachmentKind, mime: String, bytes: ByteArray) {
        require(bytes.size in 1..MAX_SIZE)
        val allowed = when (kind) {
            AttachmentKind.IMAGE -> setOf("image/jpeg", "image/png")
            AttachmentKind.VIDEO -> setOf("video/mp4")
            AttachmentKind.DOCUMENT -> setOf("application/pdf", "text/plain")
            AttachmentKind.AUDIO, AttachmentKind.VOICE -> setOf("audio/mpeg", "audio/wav", "audio/ogg")
        }
        require(mime in allowed)
        // take returns fewer bytes for short input, so a 2-byte array never matches "ID3".
        fun prefix(value: String) = bytes.take(value.length).toByteArray().contentEquals(value.encodeToByteArray())
        // The content must carry the signature bytes of its declared type.
        require(
            when (mime) {
                "image/jpeg" -> bytes.size >= 3 &&
                    bytes[0] == 0xFF.toByte() &&
                    bytes[1] == 0xD8.toByte() &&
                    bytes[2] == 0xFF.toByte()
                "image/png" -> bytes.size >= 8 &&
                    bytes.take(8).toByteArray()
                        .contentEquals(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a))
                "video/mp4" -> bytes.size >= 12 && bytes.copyOfRange(4, 8).decodeToString() == "ftyp"
                "application/pdf" -> prefix("%PDF-")
                "text/plain" -> runCatching { Charsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)) }.isSuccess
                "audio/mpeg" -> prefix("ID3") ||
                    (bytes.size >= 2 && bytes[0] == 0xFF.toByte() && (bytes[1].toInt() and 0xE0) == 0xE0)
                "audio/ogg" -> prefix("OggS")
                "audio/wav" -> prefix("RIFF") && bytes.size >= 12 && bytes.copyOfRange(8, 12).decodeToString() == "WAVE"
                else -> false
            },
        )
    }
}

/**
 * The serialized fields copy the reference's id, kind, mime and size, with no key, nonce or hash.
 */
@Serializable
private data class AttachmentHeader(val purpose: String = "saatva-attachment-v1", val id: String, val kind: AttachmentKind, val mime: String, val size: Int)
