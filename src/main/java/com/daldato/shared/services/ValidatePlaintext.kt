/*
 * Validates decrypted bytes against their source envelope. It decodes them as text, parses a
 * SyncFrame from that text, and passes the frame and envelope to the service for validation.
 */
package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope
import kotlinx.serialization.decodeFromString

private class ValidatePlaintext(
    private val service: DeltaSyncService,
    private val envelope: EncryptedEnvelope,
) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) {
        val frame = try {
            serviceJson.decodeFromString<SyncFrame>(bytes.decodeToString())
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        }
        service.validateFrame(frame, envelope)
    }
}
