package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.messaging.EncryptedEnvelope

internal class DeletionMatch(private val packet: GroupPacket, private val envelope: EncryptedEnvelope) : (LocalServiceState) -> Boolean {
    /**
     * True when a group deletion already names this group, message id and sender.
     */
    override fun invoke(state: LocalServiceState): Boolean =
        state.deletions.values.any { it.group && it.conversation.value == packet.group && it.message.value == packet.id && it.originalSender == envelope.sender }
}
