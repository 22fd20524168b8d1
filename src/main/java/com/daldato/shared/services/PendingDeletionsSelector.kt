package com.daldato.shared.services

import com.daldato.shared.domain.MessageDeletion

private object PendingDeletionsSelector : (LocalServiceState) -> List<MessageDeletion> {
    /**
     * Keys with no stored deletion are dropped, so fewer than 100 may return.
     */
    override fun invoke(s: LocalServiceState) = s.pendingDeletions.take(100).mapNotNull { s.deletions[it] }
}
