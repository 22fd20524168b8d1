package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope

import java.io.ByteArrayInputStream
import java.io.DataInputStream

import kotlin.Unit

internal object OpenedDeletionCheck : (ByteArray, EncryptedEnvelope) -> Unit {
    override fun invoke(
        bytes: ByteArray,
        e: EncryptedEnvelope,
    ) {
        // Input is capped at 65536 bytes before parsing.
        require(bytes.size <= 65536)
        val input = DataInputStream(ByteArrayInputStream(bytes))
        // Truncated input makes readUTF throw EOFException rather than pass.
        require(input.readUTF() in setOf("saatva-delete-v1", "saatva-delete-result-v1"))
        // Sender, recipient and envelope id must follow the header in exactly this order.
        require(
            input.readUTF() == e.sender.value &&
                input.readUTF() == e.recipient.value &&
                input.readUTF() == e.id,
        )
    }
}
