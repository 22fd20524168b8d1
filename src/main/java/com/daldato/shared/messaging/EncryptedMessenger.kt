/*
 * Sends and reads one-to-one text messages over an encrypted transport, while storing only the
 * encrypted envelope through MessageRepository. Outgoing text is packed in a fixed order: id,
 * sender, recipient, conversation, body, and an optional tail for expiry and a quiet flag. It is
 * sealed for the recipient, stored as SENDING, submitted, and then marked DELIVERED, SENT or
 * FAILED. Incoming packets are decrypted, checked against the same layout and against both
 * callbacks, stored as DELIVERED and acknowledged. Every public suspend method runs under one
 * Mutex, and decrypted buffers are zeroed in finally blocks.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.data.MessageRepository
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import java.io.DataInputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

/**
 * authorizeConversation decides whether a device may take part in a conversation. acceptIncoming
 * receives an envelope with its parsed expiry, and returning false rejects the message.
 */
class EncryptedMessenger(
    private val crypto: SignalMessagingProvider, private val connection: EncryptedTransport,
    private val messages: MessageRepository, private val authorizeConversation: (ConversationId, DeviceId) -> Boolean,
    private val acceptIncoming: (EncryptedEnvelope, Long?) -> Boolean
) {
    /**
     * Builds a messenger whose incoming filter accepts every message.
     */
    constructor(crypto: SignalMessagingProvider, connection: EncryptedTransport, messages: MessageRepository, authorizeConversation: (ConversationId, DeviceId) -> Boolean) : this(crypto, connection, messages, authorizeConversation, { _, _ -> true })
    /**
     * The transport and the crypto provider must act for the same device, because envelopes are
     * addressed and checked against crypto.deviceId.
     */
    private val mutex = Mutex(); init { require(connection.device == crypto.deviceId) }
    suspend fun send(recipient: DeviceId, conversation: ConversationId, text: String, id: MessageId = MessageId(UUID.randomUUID().toString()), expiresAtMillis: Long? = null, quiet: Boolean = false): MessageId = mutex.withLock {
        // The UTF-8 body must be 1 to 60,000 bytes and the conversation id 1 to 80 characters, and
        // both are checked before anything is stored or sealed.
        val body = text.encodeToByteArray(); require(body.size in 1..60_000 && conversation.value.length in 1..80); require(authorizeConversation(conversation, recipient)) { "Conversation not authorized" }
        // The stored record is looked up before sealing, so a resend with the same id can be
        // compared against it.
        val existing = messages.getById(id).getOrThrow()
        // Quiet messages always carry the expiry slot (-1 when unset) followed by a flag byte.
        val cleartext = try { encodeFields { writeUTF(id.value); writeUTF(crypto.deviceId.value); writeUTF(recipient.value); writeUTF(conversation.value); field(this, body); if (quiet) { writeLong(expiresAtMillis ?: -1); writeByte(1) } else expiresAtMillis?.let { writeLong(it) } } } finally { body.fill(0) }
        try {
            val ciphertext = crypto.sealOnce(recipient, id.value, cleartext)
            // This encoded envelope is exactly what is stored and submitted.
            val envelope = EncryptedEnvelope(id.value, crypto.deviceId, recipient, ciphertext).encode()
            // A resend with the same id must reproduce the stored envelope exactly.
            if (existing != null) require(existing.senderDeviceId == crypto.deviceId && existing.conversationId == conversation && existing.envelope.contentEquals(envelope)) else messages.insert(record(id, conversation, crypto.deviceId, envelope, MessageStatus.SENDING)).getOrThrow()
            // Cancellation is rethrown and leaves the record unchanged; any other submit failure
            // marks the record FAILED unless it is already DELIVERED or READ, and is reported without its cause.
            val status = try { connection.submit(envelope) } catch (exception: CancellationException) { throw exception } catch (_: Exception) { if (existing?.status !in setOf(MessageStatus.READ, MessageStatus.DELIVERED)) messages.updateStatus(id, MessageStatus.FAILED).getOrThrow() ; throw EncryptedTransportException() }
            // After a successful submit, the record becomes DELIVERED if the relay reports
            // delivery and SENT otherwise. This is skipped when a resend finds the record already
            // DELIVERED or READ.
            if (existing?.status !in setOf(MessageStatus.READ, MessageStatus.DELIVERED)) messages.updateStatus(id, if (status == RelayStatus.DELIVERED) MessageStatus.DELIVERED else MessageStatus.SENT).getOrThrow()
            id
        } finally { cleartext.fill(0) }
    }
    // Rejected messages are forgotten and acknowledged without being stored.
    suspend fun receive(): Map<ConversationId, Int> = mutex.withLock { buildMap { connection.receive().forEach { packet -> val envelope = EncryptedEnvelope.decode(packet); if (envelope.channel != EnvelopeChannel.CHAT) return@forEach; if (envelope.recipient != crypto.deviceId) { connection.acknowledge(envelope.id); return@forEach }; var authorized = true; val plain = crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext) { authorized = try { acceptIncoming(envelope, validateBody(envelope, it)) } catch (_: IllegalArgumentException) { false } }; try { if (!authorized) { crypto.forgetMessage(envelope.sender, envelope.id); connection.acknowledge(envelope.id); return@forEach }
        // The body is parsed again and discarded after zeroing, and the raw packet becomes the
        // stored envelope. A failed check throws out of receive before this packet is
        // acknowledged, and the rest of the batch is left for a later call.
        val input = DataInputStream(plain.inputStream()); require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value && input.readUTF() == envelope.recipient.value); val conversation = ConversationId(input.readUTF()); require(conversation.value.length in 1..80); field(input, 60_000).fill(0); readAuthenticatedChatTail(input); require(input.available() == 0); val id = MessageId(envelope.id); val existing = messages.getById(id).getOrThrow(); if (existing == null) messages.insert(record(id, conversation, envelope.sender, packet, MessageStatus.DELIVERED)).getOrThrow() else require(existing.envelope.contentEquals(packet)) { "Message identifier conflict" }; connection.acknowledge(envelope.id); put(conversation, getOrElse(conversation) { 0 } + 1) } finally { plain.fill(0) } } } }
    /**
     * Applies only to messages this device sent. The relay is asked again, and DELIVERED or SENT
     * is written unless the message is already READ.
     */
    suspend fun refreshDelivery(id: MessageId): Unit = mutex.withLock {
        val current = messages.getById(id).getOrThrow() ?: throw IllegalArgumentException("Unknown message")
        require(current.senderDeviceId == crypto.deviceId); if (current.status == MessageStatus.READ) return@withLock
        messages.updateStatus(id, if (connection.status(id.value) == RelayStatus.DELIVERED) MessageStatus.DELIVERED else MessageStatus.SENT).getOrThrow()
    }
    /**
     * Reopens a stored incoming envelope and reruns acceptIncoming, so a message that is now
     * refused, such as an expired one, throws IllegalStateException. The conversation in the body
     * must match the stored record.
     */
    suspend fun readReceivedText(id: MessageId): String = mutex.withLock {
        val message = messages.getById(id).getOrThrow() ?: throw IllegalArgumentException("Unknown message")
        val envelope = EncryptedEnvelope.decode(message.envelope); require(envelope.recipient == crypto.deviceId)
        val plain = crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext) { check(acceptIncoming(envelope, validateBody(envelope, it))) { "Message expired" } }
        try { val input = DataInputStream(plain.inputStream()); require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value && input.readUTF() == crypto.deviceId.value); require(input.readUTF() == message.conversationId.value); val body = field(input, 60_000); try { readAuthenticatedChatTail(input); require(input.available() == 0); String(body, Charsets.UTF_8) } finally { body.fill(0) } } finally { plain.fill(0) }
    }
    /**
     * Runs on the decrypted body inside openOnce. It checks the header against the envelope and
     * checks the sender's authorization for the named conversation. It returns the expiry, or null
     * when absent or -1.
     */
    internal fun validateBody(envelope: EncryptedEnvelope, body: ByteArray): Long? { val input = DataInputStream(body.inputStream()); require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value && input.readUTF() == envelope.recipient.value); val conversation = ConversationId(input.readUTF()); require(conversation.value.length in 1..80 && authorizeConversation(conversation, envelope.sender)) { "Conversation not authorized" }; field(input, 60_000).fill(0); val parsed = readAuthenticatedChatTail(input); require(input.available() == 0); return parsed.first }
    /**
     * Decrypts this device's own outgoing message through readSentOnce, and checks that the
     * recipient is still authorized for the stored conversation.
     */
    suspend fun readSentText(id: MessageId): String = mutex.withLock { val message = checkNotNull(messages.getById(id).getOrThrow()); val envelope = EncryptedEnvelope.decode(message.envelope); require(envelope.sender == crypto.deviceId && authorizeConversation(message.conversationId, envelope.recipient)); val body = crypto.readSentOnce(envelope.recipient, envelope.id, envelope.ciphertext); try { val input = DataInputStream(body.inputStream()); require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value && input.readUTF() == envelope.recipient.value && input.readUTF() == message.conversationId.value); val text = field(input, 60_000); try { readAuthenticatedChatTail(input); require(input.available() == 0); text.decodeToString() } finally { text.fill(0) } } finally { body.fill(0) } }
    /**
     * Works for either direction: the peer is whichever side is not this device. The answer comes
     * from the body's tail, not from stored fields.
     */
    suspend fun isQuiet(id: MessageId): Boolean = mutex.withLock {
        val message = checkNotNull(messages.getById(id).getOrThrow()); val envelope = EncryptedEnvelope.decode(message.envelope); require(envelope.channel == EnvelopeChannel.CHAT && setOf(envelope.sender, envelope.recipient).contains(crypto.deviceId)); val peer = if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender; require(authorizeConversation(message.conversationId, peer)); val body = if (envelope.sender == crypto.deviceId) crypto.readSentOnce(peer, envelope.id, envelope.ciphertext) else crypto.openOnce(peer, envelope.id, envelope.ciphertext) { validateBody(envelope, it) }
        try { val input = DataInputStream(body.inputStream()); require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value && input.readUTF() == envelope.recipient.value); require(input.readUTF() == message.conversationId.value); field(input, 60_000).fill(0); readAuthenticatedChatTail(input).second } finally { body.fill(0) }
    }
    /**
     * Builds a fresh TEXT record with both timestamps set to now, unsynced, with no reply,
     * reactions or metadata.
     */
    private fun record(id: MessageId, conversation: ConversationId, sender: DeviceId, envelope: ByteArray, status: MessageStatus): Message { val now = Clock.System.now(); return Message(id, conversation, sender, now, now, envelope, null, MessageType.TEXT, status, null, 0, null, null, null, false, emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList())) }
}

/**
 * The bytes left after the body decide the tail: 0 means no expiry and not quiet, 8 means an
 * expiry only, and 9 means an expiry plus the flag byte. For example, 9 bytes holding -1 then 1
 * give (null, true), which is what a quiet send without expiry writes.
 */
fun readAuthenticatedChatTail(input: DataInputStream): Pair<Long?, Boolean> {
    val avail = input.available()
    require(avail == 0 || avail == 8 || avail == 9)
    // An expiry of -1 means unset and maps to null. Values below -1 are rejected.
    val expires = if (avail >= 8) input.readLong().also { require(it >= -1) }.takeUnless { it == -1L } else null
    val viewOnce = avail == 9
    // The trailing flag byte, when present, must be exactly 1.
    require(!viewOnce || input.readUnsignedByte() == 1)
    require(input.available() == 0)
    return expires to viewOnce
}
