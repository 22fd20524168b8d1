package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId

suspend fun DirectFilesSession.directFilesMap(
    runtime: CommunicationRuntime,
    id: ConversationId,
): Map<MessageId, String> {
    // Scans one page: 100 messages from offset 0, excluding deleted ones.
    val history = checkNotNull(runtime.services).repositories.getByConversation(id, 100, 0).getOrThrow()
        .filter { it.deletedAt == null }
    return history.mapNotNull { message ->
        val reference = reference(message.messageId) ?: return@mapNotNull null
        try {
            message.messageId to (reference.displayName ?: "Attachment")
        } finally {
            // Only the name is needed, so zero the key immediately.
            reference.key.fill(0)
        }
    }.toMap()
}
