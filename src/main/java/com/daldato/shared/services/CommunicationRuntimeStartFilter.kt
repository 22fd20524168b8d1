package com.daldato.shared.services

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId

private class CommunicationRuntimeStartFilter(
    private val cutoff: Long,
    private val duplicates: Set<MessageId>,
) : (Message) -> Boolean {
    /**
     * Keeps only messages sent strictly before cutoff, in epoch milliseconds, and not in
     * duplicates. A message sent exactly at cutoff is dropped.
     */
    override fun invoke(it: Message): Boolean =
        it.sentAt.toEpochMilliseconds() < cutoff && it.messageId !in duplicates
}
