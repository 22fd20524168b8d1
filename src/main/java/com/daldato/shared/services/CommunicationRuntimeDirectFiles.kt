/*
 * Sends and reads files in direct conversations by encoding an attachment reference as JSON behind
 * a text prefix and sending it as an ordinary message. Sending finds the conversation's peer, then
 * prepares and uploads the file, sends the reference text, and binds the new message to the
 * attachment. Reading parses that prefix back into a reference, then downloads or lists files from
 * it. Every path that obtains a reference zeroes its key in a finally block.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.Flow

class CommunicationRuntimeDirectFiles(private val runtime: CommunicationRuntime) : DirectFileClient {
    /**
     * Emits the runtime revision, which a successful send increments.
     */
    override val changes: Flow<Long>
        get() = runtime.revision
    /**
     * Throws IllegalStateException if runtime services are not set; reading passes a null peer.
     */
    internal fun attachments(peer: UserId?): AttachmentService {
        return checkNotNull(runtime.services).attachments(DirectAttachmentStore(runtime, peer), runtime.protectedState)
    }

    override suspend fun attach(id: ConversationId, file: GroupPickedFile) = result {
        AttachmentSendAction(runtime, id, file, this)()
    }

    // Messages carrying an attachment hold a prefixed JSON reference; anything else yields null.
    internal suspend fun reference(message: MessageId): AttachmentReference? {
        // Without a messaging service no reference exists, so fetching an attachment fails as
        // invalid input.
        val service = runtime.messaging ?: return null
        return service.read(message).getOrNull()?.takeIf {
            it.startsWith("saatva-attachment-v1:")
        }?.let {
            // Decode failures are wrapped and then dropped by getOrNull, so a malformed payload
            // looks the same as plain text.
            runCatching {
                val bytes = it.removePrefix("saatva-attachment-v1:").encodeToByteArray()
                try {
                    serviceJson.decodeFromString(AttachmentReference.serializer(), bytes.decodeToString())
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
            }.getOrNull()
        }
    }

    override suspend fun attachment(message: MessageId) = result {
        fetchDirectFileAttachment(message)
    }

    override suspend fun files(id: ConversationId) = result {
        directFilesMap(runtime, id)
    }
}

private class AttachmentSendAction(
    private val runtime: CommunicationRuntime,
    private val id: ConversationId,
    private val file: GroupPickedFile,
    private val directFiles: CommunicationRuntimeDirectFiles
) {
    suspend operator fun invoke() {
        // A conversation with no known peer is rejected as unauthorized before anything is
        // prepared.
        val peer = runtime.peers[id] ?: throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
        // Kind depends only on the MIME prefix; for example "image/png" becomes IMAGE and
        // "application/pdf" falls to DOCUMENT.
        val kind = when {
            file.mime.startsWith("image/") -> AttachmentKind.IMAGE
            file.mime.startsWith("video/") -> AttachmentKind.VIDEO
            file.mime.startsWith("audio/") -> AttachmentKind.AUDIO
            else -> AttachmentKind.DOCUMENT
        }
        val attachments = directFiles.attachments(peer.userId)
        val reference = attachments.prepare(kind, file.mime, file.bytes, file.name).getOrThrow()
        try {
            // The upload comes before the send, so if it fails no message pointing at it goes out.
            attachments.upload(reference.id).getOrThrow()
            val encoded = serviceJson.encodeToString(AttachmentReference.serializer(), reference).encodeToByteArray()
            try {
                val sent = runtime.sendText(id, "saatva-attachment-v1:${encoded.decodeToString()}").getOrThrow()
                encoded.fill(0)
                // Binding runs only after the send returns, linking the new message id to the
                // prepared attachment.
                attachments.bind(sent.messageId, reference.id)
            } finally {
                encoded.fill(0)
            }
        } finally {
            // The attachment key must not stay in memory once the send is over.
            reference.key.fill(0)
        }
        // This notifies changes collectors and is skipped if any step above throws.
        runtime.changed.value += 1
    }
}

/** Loads the complete decrypted file attached to one direct message. */
suspend fun CommunicationRuntimeDirectFiles.fetchDirectFileAttachment(message: MessageId): GroupPickedFile {
    val reference = reference(message)
        ?: throw ApplicationServiceException(ApplicationFailure.INVALID_INPUT)
    try {
        val backend = attachments(null)
        return GroupPickedFile(
            bytes = backend.download(reference).getOrThrow(),
            mime = reference.mime,
            name = reference.displayName ?: "Attachment",
        )
    } finally {
        reference.key.fill(0)
    }
}

suspend fun CommunicationRuntimeDirectFiles.directFilesMap(
    runtime: CommunicationRuntime,
    id: ConversationId,
): Map<MessageId, String> {
    // Only the first 100 messages at offset 0 are scanned, and deleted ones are dropped before
    // parsing.
    val history = checkNotNull(runtime.services).repositories.getByConversation(id, 100, 0).getOrThrow()
        .filter { it.deletedAt == null }
    return history.mapNotNull { message ->
        val reference = reference(message.messageId) ?: return@mapNotNull null
        try {
            // A missing display name is listed as "Attachment", the same fallback used when
            // downloading.
            message.messageId to (reference.displayName ?: "Attachment")
        } finally {
            reference.key.fill(0)
        }
    }.toMap()
}
