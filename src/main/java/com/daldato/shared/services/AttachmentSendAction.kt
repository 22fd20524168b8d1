package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupPickedFile

private class AttachmentSendAction(
    private val runtime: CommunicationRuntime,
    private val id: ConversationId,
    private val file: GroupPickedFile,
    private val directFiles: DirectFiles
) {
    suspend operator fun invoke() {
        // Only conversations with a known peer can carry attachments; any other id fails as
        // unauthorized.
        val peer = runtime.peers[id] ?: throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
        // The kind comes from the MIME prefix; any other or empty type is sent as a document.
        val kind = when {
            file.mime.startsWith("image/") -> AttachmentKind.IMAGE
            file.mime.startsWith("video/") -> AttachmentKind.VIDEO
            file.mime.startsWith("audio/") -> AttachmentKind.AUDIO
            else -> AttachmentKind.DOCUMENT
        }
        val attachments = directFiles.attachments(peer.userId)
        val reference = attachments.prepare(kind, file.mime, file.bytes, file.name).getOrThrow()
        try {
            attachments.upload(reference.id).getOrThrow()
            val encoded = serviceJson.encodeToString(AttachmentReference.serializer(), reference).encodeToByteArray()
            try {
                val sent = runtime.sendText(id, "saatva-attachment-v1:${encoded.decodeToString()}").getOrThrow()
                // Cleared as soon as the send succeeds; the finally clears it again when sending
                // throws.
                encoded.fill(0)
                attachments.bind(sent.messageId, reference.id)
            } finally {
                encoded.fill(0)
            }
        } finally {
            // The attachment key must not stay in memory once the send is over.
            reference.key.fill(0)
        }
        // Reached only after upload and send both succeed.
        runtime.changed.value += 1
    }
}
