package com.daldato.shared.services

import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId

/** Loads the complete decrypted file attached to one direct message. */
suspend fun DirectFilesSession.fetchDirectFileAttachment(message: MessageId): GroupPickedFile {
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
        // Zero the key on success and on failure, so its bytes do not stay in memory after this
        // call.
        reference.key.fill(0)
    }
}
