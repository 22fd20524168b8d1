package com.daldato.shared.services

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageDeletion

private class FindDeletion(private val message: Message) : (LocalServiceState) -> MessageDeletion? {
    /**
     * First deletion matching message, conversation and original sender device, or null when none
     * matches.
     */
    override fun invoke(s: LocalServiceState): MessageDeletion? = s.deletions.values.firstOrNull {
        it.message == message.messageId &&
            it.conversation == message.conversationId &&
            it.originalSender == message.senderDeviceId
    }
}
