package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

/**
 * Holds one deletion and runs mergeDeletion on whatever state it is given.
 */
private class MergeDeletion(private val deletion: MessageDeletion) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) = mergeDeletion(s, deletion)
}
