package com.daldato.shared.services

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId

internal class MessageDeletionMatcher(
    private val id: MessageId,
    private val message: Message
) : (LocalServiceState) -> Boolean {
    /**
     * True when a deletion names this id, the message's sender and its conversation; group flag
     * ignored.
     */
    override fun invoke(it: LocalServiceState): Boolean = it.deletions.values.any { deletion ->
        deletion.message == id && deletion.originalSender == message.senderDeviceId &&
            deletion.conversation == message.conversationId
    }
}
