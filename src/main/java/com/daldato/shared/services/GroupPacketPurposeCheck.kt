package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope
import kotlinx.serialization.decodeFromString

internal object GroupPacketPurposeCheck : (ByteArray, EncryptedEnvelope) -> Unit {
    override fun invoke(body: ByteArray, envelope: EncryptedEnvelope) {
        val packet = try {
            serviceJson.decodeFromString<GroupPacket>(body.decodeToString())
        } catch (e: Exception) {
            // Any decode or parse failure surfaces as this same exception.
            throw IllegalArgumentException("Invalid service payload")
        }
        // Only this exact purpose tag is accepted; anything else throws.
        require(packet.purpose == "saatva-group-v1")
    }
}
