/*
 * Wraps the service's encrypted connection and delegates every member except receive, which
 * filters incoming envelopes. Each receive call first requires the local device to be active and
 * resets the observed sender set. Only chat envelopes from known, receivable, allowed, unexpired
 * senders pass; their identities get pinned. Unknown senders may be held instead, and other
 * rejected chat envelopes are acknowledged.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel

internal class GuardedTransport(
    private val service: ApplicationMessagingService
) : EncryptedTransport by service.connection {
    override suspend fun receive(): List<ByteArray> {
        service.trust.requireActive(service.crypto.deviceId)
        // Reset on each call, so senders added in earlier batches are not carried over.
        service.observed.clear()
        return service.connection.receive().filter { bytes ->
            val decoded = EncryptedEnvelope.decode(bytes)
            // True only for a non-group deletion matching this sender and id; a null history
            // counts as false.
            val deletedBeforeImport = decoded.channel == EnvelopeChannel.CHAT &&
                service.history?.transaction { state ->
                    state.deletions.values.any { deletion ->
                        !deletion.group && deletion.originalSender == decoded.sender &&
                            deletion.message.value == decoded.id
                    }
                } == true
            // Non-chat envelopes are dropped without acknowledgement.
            if (decoded.channel != EnvelopeChannel.CHAT) {
                false
            } else if (service.holdUnknownSenders && !deletedBeforeImport &&
                service.trust.device(decoded.sender) == null
            ) {
                // Remember unknown senders, keeping at most 16 of them
                synchronized(service.held) {
                    service.held.add(decoded.sender)
                    // Trims from first() until 16 remain, so a 17th sender removes one entry.
                    while (service.held.size > 16) service.held.remove(service.held.first())
                }
                false
            } else if (deletedBeforeImport || !service.trust.canReceive(decoded.sender) ||
                !service.privacy.allowPeer(decoded.sender) ||
                service.expiry.expired(MessageId(decoded.id))
            ) {
                // Rejected chat envelopes are acknowledged, unlike held or non-chat ones.
                service.connection.acknowledge(decoded.id)
                false
            } else {
                // If the device is null, checkNotNull throws IllegalStateException.
                val device = checkNotNull(service.trust.device(decoded.sender))
                service.crypto.pinPeerIdentity(
                    decoded.sender,
                    DeviceTrustService.publicIdentity(device)
                )
                service.observed.add(decoded.sender)
                true
            }
        }
    }
}
