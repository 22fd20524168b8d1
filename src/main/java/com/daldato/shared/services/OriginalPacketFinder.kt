package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope

private class OriginalPacketFinder(
    private val control: PendingDeletionControl,
    private val service: MessageDeletionService,
) : (LocalServiceState) -> ByteArray? {
    /**
     * Returns the first queued group packet this device sent to the control's peer, or null if
     * none matches.
     */
    override fun invoke(s: LocalServiceState) = s.groupPending[control.message.value].orEmpty().firstNotNullOfOrNull { packet ->
        val envelope = EncryptedEnvelope.decode(packet)
        envelope.takeIf {
            it.sender == service.crypto.deviceId && it.recipient == control.peer
        }?.let { packet }
    }
}
