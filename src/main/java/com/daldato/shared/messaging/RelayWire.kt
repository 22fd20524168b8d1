/*
 * RelayWire carries a small versioned request/response protocol over an EncryptedTransport:
 * dispatch parses a request, routes its op code to a single transport call and encodes that call's
 * result. request builds the request bytes that dispatch reads, and messages decodes the reply
 * dispatch builds for op 4.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.domain.DeviceId
import java.io.ByteArrayInputStream
import java.io.DataInputStream

object RelayWire {
    const val MAX_RESPONSE = 2_392_208

    // Request layout: version byte (1), op byte, then an optional length-prefixed payload.
    suspend fun dispatch(connection: EncryptedTransport, request: ByteArray): ByteArray {
        require(request.size in 2..<74_769)
        val input = DataInputStream(ByteArrayInputStream(request))
        require(input.readUnsignedByte() == 1)
        val op = input.readUnsignedByte()
        // The payload is read only when bytes remain, so an empty payload and an absent field
        // decode the same way.
        val payload = if (input.available() > 0) field(input, EncryptedEnvelope.MAX_WIRE_SIZE) else ByteArray(0)
        require(input.available() == 0)
        return when (op) {
            1 -> {
                connection.publish(payload)
                ByteArray(0)
            }

            2 -> connection.claimPreKey(DeviceId(identifier(payload)))
            // The reply is the enum ordinal as one byte, so reordering that enum's constants
            // changes what goes over the wire.
            3 -> byteArrayOf(connection.submit(payload).ordinal.toByte())
            4 -> {
                require(payload.isEmpty())
                val messages = connection.receive()
                // This reply is a count followed by length-prefixed messages, which is the layout
                // that messages parses.
                encodeFields {
                    writeInt(messages.size)
                    messages.forEach { field(it) }
                }
            }

            5 -> {
                connection.acknowledge(identifier(payload))
                ByteArray(0)
            }

            6 -> byteArrayOf(connection.status(identifier(payload)).ordinal.toByte())
            7 -> {
                require(payload.isEmpty())
                val count = connection.preKeyCount()
                encodeFields { writeInt(count) }
            }

            else -> throw IllegalArgumentException("Invalid command")
        }
    }

    fun messages(response: ByteArray): List<ByteArray> {
        require(response.size <= MAX_RESPONSE)
        val input = DataInputStream(ByteArrayInputStream(response))
        val count = input.readInt()
        // The count is checked before it sizes the list, so a corrupt count is rejected and never
        // allocated.
        require(count in 0..32)
        val result = ArrayList<ByteArray>(count)
        repeat(count) {
            result += field(input, EncryptedEnvelope.MAX_WIRE_SIZE)
        }
        require(input.available() == 0)
        return result
    }

    fun request(op: Int, payload: ByteArray = ByteArray(0)): ByteArray = encodeFields {
        writeByte(1)
        writeByte(op)
        // An empty payload writes no field, which dispatch reads back as an empty payload.
        if (payload.isNotEmpty()) field(payload)
    }

    private fun identifier(bytes: ByteArray): String {
        require(bytes.size in 1..<81)
        val text = bytes.decodeToString()
        // Only ASCII letters, digits, '_' and '-' pass, so "dev_01" is accepted but "dev 01" is
        // rejected.
        require(text.matches(Regex("[A-Za-z0-9_-]{1,80}")))
        return text
    }
}
