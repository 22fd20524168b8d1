/*
 * Carries an attachment reference inside an ordinary text message. Sending uploads the attachment,
 * checks the result, binds it to the message id, and sends the fixed prefix followed by the
 * reference's JSON. Receiving reads the content back, requires that same prefix, and parses the
 * rest. Both directions rely on the shared prefix and serviceJson.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import kotlinx.serialization.encodeToString
import java.util.UUID

class AttachmentMessagingService(
    private val attachments: AttachmentService,
    private val messaging: ApplicationMessagingService
) {
    // Marks message content that carries a serialized attachment reference
    private val prefix = "saatva-attachment-v1:"

    suspend fun send(
        peer: DeviceId,
        conversation: ConversationId,
        reference: AttachmentReference,
        id: MessageId = MessageId(UUID.randomUUID().toString())
    ): Result<MessageId> = result {
        val uploaded = attachments.upload(reference.id).getOrThrow()
        // The uploaded attachment must serialize exactly like the reference being sent
        require(encode(reference).contentEquals(encode(uploaded)))
        // Binding happens before the message goes out, so it stays in place even if the send below
        // fails.
        attachments.bind(id, reference.id)
        val content = prefix + encode(reference).decodeToString()
        messaging.send(peer, conversation, content, id).getOrThrow()
    }

    suspend fun receive(id: MessageId): Result<AttachmentReference> = result {
        val envelope = messaging.read(id).getOrThrow()
        require(envelope.startsWith(prefix))
        try {
            // Any decoding failure is rethrown as IllegalArgumentException, and the original
            // exception is dropped.
            serviceJson.decodeFromString<AttachmentReference>(envelope.removePrefix(prefix).encodeToByteArray().decodeToString())
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        }
    }

    /**
     * Both the upload check and the message content use this single encoding.
     */
    private fun encode(reference: AttachmentReference) = serviceJson.encodeToString(reference).encodeToByteArray()
}
