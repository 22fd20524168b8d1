/*
 * Sends and applies encrypted read receipts. markRead marks a message read through the messaging
 * service. If the user's privacy preferences allow read receipts, it then seals a ReadReceipt for
 * the message's sender on the receipt channel and submits it. receive pulls incoming envelopes,
 * opens those on the receipt channel and marks the matching outgoing messages READ, returning how
 * many it changed. Both paths share one ServiceChannel and zero the receipt plaintext after use.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.MessageRepository
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.util.UUID
import kotlinx.serialization.Serializable

class ReadStateService(
    private val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    trust: DeviceTrustService,
    private val privacy: PrivacyService,
    private val messages: MessageRepository,
    private val expiry: MessageExpiryService,
    private val messaging: ApplicationMessagingService,
) {
    /**
     * Every receipt is sealed and opened through this channel, which is bound to
     * EnvelopeChannel.RECEIPT; trust is only passed in here, so it is not kept as a field.
     */
    private val channel = ServiceChannel(crypto, transport, trust, privacy, EnvelopeChannel.RECEIPT)

    suspend fun markRead(id: MessageId): Result<Unit> = result {
        messaging.read(id).getOrThrow()
        val preferences = privacy.preferences()
        // With receipts turned off, the message is still marked read locally, but nothing is sent.
        if (!preferences.readReceipts) return@result
        val message = checkNotNull(messages.getById(id).getOrThrow())
        val envelope = EncryptedEnvelope.decode(message.envelope)
        // Only a message addressed to this device gets a receipt; any other message makes require
        // throw IllegalArgumentException.
        require(envelope.recipient == crypto.deviceId)
        // nameUUIDFromBytes gives a name-based UUID, so marking the same message read twice yields
        // the same operation id.
        val operation = UUID.nameUUIDFromBytes(
            "read:${crypto.deviceId.value}:${id.value}".encodeToByteArray(),
        ).toString()
        val plaintext = ReadReceipt(message = id).bytes()
        try {
            transport.submit(
                channel.seal(
                    peer = envelope.sender,
                    id = operation,
                    bytes = plaintext,
                )
            )
        } finally {
            // The plaintext is cleared even when seal or submit throws.
            plaintext.fill(0)
        }
    }

    suspend fun receive(): Result<Int> = result {
        var applied = 0
        transport.receive().forEach { incoming ->
            if (EncryptedEnvelope.decode(incoming).channel != EnvelopeChannel.RECEIPT) {
                // Envelopes on other channels are left unacknowledged for other handlers.
                return@forEach
            }
            // The lambda rejects any payload whose purpose is not the read label. A throw at any
            // step ends the loop, so the remaining envelopes are not processed.
            val (envelope, plaintext) = channel.open(incoming) { bytes, _ ->
                val decoded = bytes.serviceModel<ReadReceipt>()
                require(decoded.purpose == "saatva-read-v1")
            }
            val receipt = try {
                plaintext.serviceModel<ReadReceipt>()
            } finally {
                plaintext.fill(0)
            }
            // A receipt for an expired message is acknowledged and dropped without touching the
            // store.
            if (expiry.expired(receipt.message)) {
                transport.acknowledge(envelope.id)
                return@forEach
            }
            val target = messages.getById(receipt.message).getOrThrow()
            val targetEnvelope = target?.let { EncryptedEnvelope.decode(it.envelope) }
            // Only applies to a message this device sent to the receipt's sender; other receipts are acknowledged so they are not kept.
            if (target == null || targetEnvelope == null || target.senderDeviceId != crypto.deviceId || targetEnvelope.recipient != envelope.sender) {
                transport.acknowledge(envelope.id)
                return@forEach
            }
            // A message that is already READ is neither updated nor counted, so two receipts for
            // one message give applied 1.
            if (!expiry.expired(receipt.message) && target.status != MessageStatus.READ) {
                messages.updateStatus(receipt.message, MessageStatus.READ).getOrThrow()
                applied++
            }
            transport.acknowledge(envelope.id)
        }
        applied
    }
}

// serviceJson writes defaults, so the purpose label is always encoded.
private fun ReadReceipt.bytes(): ByteArray = serviceJson.encodeToString(ReadReceipt.serializer(), this).encodeToByteArray()

// Any decoding failure becomes one IllegalArgumentException without its cause.
private inline fun <reified T> ByteArray.serviceModel(): T = try {
    serviceJson.decodeFromString<T>(decodeToString())
} catch (e: Exception) {
    throw IllegalArgumentException("Invalid service payload")
}

/**
 * Senders never set purpose because it defaults to the label, and receive rejects any other value.
 */
@Serializable
private data class ReadReceipt(val purpose: String = "saatva-read-v1", val message: MessageId)
