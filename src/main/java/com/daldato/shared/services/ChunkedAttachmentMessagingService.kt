/*
 * Carries a chunked attachment reference inside an ordinary application message, serialized and
 * prefixed with a fixed tag. send uploads the attachment, binds a fresh message id to it and sends
 * the prefixed text. receive reads a message back and parses the reference out of it. download
 * calls receive, builds an assembly tied to the carrying message and fills it through the
 * attachment service. All three methods rethrow cancellation, pass CommunicationsException through
 * unchanged and map argument errors to INVALID_INPUT and any other exception to STORAGE_FAILURE.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

public class ChunkedAttachmentMessagingService(
    private val attachments: ChunkedAttachmentService,
    private val messaging: ApplicationMessagingService,
) {
    public suspend fun send(
        peer: DeviceId,
        conversation: ConversationId,
        reference: ChunkedAttachmentReference,
    ): Result<MessageId> = try {
        // A failed upload is thrown here by getOrThrow and reaches the catch blocks below, so the
        // error returned depends on its exception type.
        val uploaded = attachments.upload(reference.id).getOrThrow()
        val bytes = serviceJson.encodeToString(reference).encodeToByteArray()
        val confirmedBytes = serviceJson.encodeToString(uploaded).encodeToByteArray()
        try {
            // The upload must echo the reference unchanged, and the payload must fit in one message.
            require(
                bytes.size <= 60000 &&
                    MessageDigest.isEqual(bytes, confirmedBytes)
            )
            // A fresh random id is bound to the attachment before sending, so the message goes out
            // under the same id the attachment is bound to.
            val identity = MessageId(UUID.randomUUID().toString())
            attachments.bind(identity.value, reference.id)
            Result.success(
                messaging.send(
                    peer,
                    conversation,
                    "saatva-attachment-v2:" + bytes.decodeToString(),
                    identity,
                ).getOrThrow()
            )
        } finally {
            // The buffers are zeroed in finally, so this runs whether the check, the bind or the
            // send succeeds or throws.
            bytes.fill(0)
            confirmedBytes.fill(0)
        }
    } catch (failure: CancellationException) {
        // This catch must come first, because CancellationException is an IllegalStateException
        // and would otherwise be caught by the generic Exception branch below.
        throw failure
    } catch (failure: CommunicationsException) {
        Result.failure(failure)
    } catch (_: IllegalArgumentException) {
        // A failed require lands here; for example, a serialized reference of 60001 bytes becomes
        // INVALID_INPUT.
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (_: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    public suspend fun receive(id: MessageId): Result<ChunkedAttachmentReference> = try {
        val payload = messaging.read(id).getOrThrow()
        // A payload without the tag fails require and is reported as INVALID_INPUT.
        require(payload.startsWith("saatva-attachment-v2:"))
        val encoded = payload
            .removePrefix("saatva-attachment-v2:")
            .encodeToByteArray()
        try {
            Result.success(
                try {
                    serviceJson.decodeFromString<ChunkedAttachmentReference>(encoded.decodeToString())
                } catch (_: Exception) {
                    // Any decoding error is rethrown as IllegalArgumentException, so malformed
                    // text maps to INVALID_INPUT instead of STORAGE_FAILURE.
                    throw IllegalArgumentException("Invalid service payload")
                }
            )
        } finally {
            encoded.fill(0)
        }
    } catch (failure: CancellationException) {
        throw failure
    } catch (failure: CommunicationsException) {
        Result.failure(failure)
    } catch (_: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (_: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }

    public suspend fun download(id: MessageId): Result<SecureAttachmentAssembly> = try {
        val reference = receive(id).getOrThrow()
        try {
            // The assembly stays valid only while the carrying message still exists.
            val assembly = attachments.messageAssembly(id.value) {
                // A failed lookup counts the same as a deleted message.
                messaging.message(id).getOrNull() != null
            }
            attachments.download(reference, assembly).getOrThrow()
            Result.success(assembly)
        } finally {
            // The reference's key is zeroed whether or not the download succeeds.
            reference.key.fill(0)
        }
    } catch (failure: CancellationException) {
        throw failure
    } catch (failure: CommunicationsException) {
        Result.failure(failure)
    } catch (_: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (_: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
}
