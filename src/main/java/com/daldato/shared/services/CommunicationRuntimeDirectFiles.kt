package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.Flow

class CommunicationRuntimeDirectFiles(private val runtime: CommunicationRuntime) : DirectFileClient {
    /**
     * Every runtime revision counts as a file change.
     */
    override val changes: Flow<Long>
        get() = runtime.revision
    internal fun attachments(peer: UserId): AttachmentService {
        // Throws IllegalStateException if runtime services are unset; a fresh service is built per
        // peer's store.
        return checkNotNull(runtime.services).attachments(attachmentStore(runtime, peer), runtime.protectedState)
    }

    override suspend fun attach(id: ConversationId, file: GroupPickedFile) = result {
        attachBlock(runtime, id, file, this)
    }

    // Messages carrying an attachment hold a prefixed JSON reference; anything else yields null.
    internal suspend fun reference(message: MessageId): AttachmentReference? {
        // With no messaging service yet, there is nothing to read, so null.
        val service = runtime.messaging ?: return null
        return service.read(message).getOrNull()?.takeIf {
            it.startsWith("saatva-attachment-v1:")
        }?.let {
            // Any decode failure, including the rethrown IllegalArgumentException, is swallowed
            // here, so a malformed reference also yields null.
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
        attachmentBlock(runtime, message)
    }

    override suspend fun files(id: ConversationId) = result {
        filesBlock(runtime, id, this)
    }
}
