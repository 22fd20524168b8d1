package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

/**
 * Returns the deletion stored under the record's key, or null if absent.
 */
internal class KnownDeletionLookup(val record: MessageDeletion) : (LocalServiceState) -> MessageDeletion? {
    override fun invoke(it: LocalServiceState): MessageDeletion? = it.deletions[deletionKey(record)]
}
