package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

internal class RequiredDeletionLookup(val record: MessageDeletion) : (LocalServiceState) -> MessageDeletion {
    /**
     * Throws IllegalStateException when no deletion is stored under this key.
     */
    override fun invoke(it: LocalServiceState): MessageDeletion = checkNotNull(it.deletions[deletionKey(record)])
}
