/*
 * Validates a device-to-device encrypted message and converts it to and from a versioned binary
 * wire format. The constructor checks run on both paths, so decode rejects anything encode could
 * not produce. Chat messages are written as version 1, and other channels as version 2 with a
 * channel ordinal byte.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.SignalCiphertext
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.domain.DeviceId
import java.io.ByteArrayInputStream
import java.io.DataInputStream

class EncryptedEnvelope(
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val ciphertext: SignalCiphertext,
    val channel: EnvelopeChannel = EnvelopeChannel.CHAT,
) {
    init {
        require(id.matches(Regex("[a-f0-9-]{36}"))) { "Invalid message identifier" }
        require(listOf(sender, recipient).all { it.value.matches(Regex("[A-Za-z0-9_-]{1,80}")) })
        // The ciphertext type must be 2 or 3, and a device cannot send a message to itself.
        require(sender != recipient && ciphertext.type in setOf(2, 3))
        // The payload is capped at 73,728 bytes, the same limit decode passes to field.
        require(ciphertext.bytes.size in 1..73_728)
    }

    fun encode() = encodeFields {
        writeInt(if (channel == EnvelopeChannel.CHAT) 1 else 2)
        writeUTF(id)
        writeUTF(sender.value)
        writeUTF(recipient.value)
        // Only version 2 writes this byte, and decode looks up entries by this ordinal, so the
        // enum order must stay stable.
        if (channel != EnvelopeChannel.CHAT) writeByte(channel.ordinal)
        writeInt(ciphertext.type)
        field(ciphertext.bytes)
    }

    override fun toString(): String = "EncryptedEnvelope(redacted)"

    companion object {
        /**
         * Leaves 1,024 bytes above the payload cap for the header fields.
         */
        const val MAX_WIRE_SIZE = 74_752

        fun decode(wire: ByteArray): EncryptedEnvelope {
            require(wire.size in 1..MAX_WIRE_SIZE) { "Invalid envelope" }
            return try {
                val input = DataInputStream(ByteArrayInputStream(wire))
                val version = input.readInt()
                require(version in 1..2)
                val id = input.readUTF()
                val sender = DeviceId(input.readUTF())
                val recipient = DeviceId(input.readUTF())
                // Version 1 envelopes carry no channel byte and are always chat
                val channel = if (version == 1) EnvelopeChannel.CHAT
                else EnvelopeChannel.entries[input.readUnsignedByte()]
                // Leftover bytes after the payload are rejected.
                EncryptedEnvelope(
                    id,
                    sender,
                    recipient,
                    SignalCiphertext(input.readInt(), input.field(73_728)),
                    channel,
                ).also { require(input.available() == 0) }
            } catch (_: Exception) {
                // Every parsing or validation failure, including a bad channel index, produces the
                // same message.
                throw IllegalArgumentException("Invalid envelope")
            }
        }
    }
}
