package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery

/**
 * Returns up to 100 outbox entries whose phase is neither APPLIED nor REJECTED.
 */
private object PendingControlsSelector : (LocalServiceState) -> List<Pair<String, PendingDeletionControl>> {
    override fun invoke(state: LocalServiceState): List<Pair<String, PendingDeletionControl>> =
        state.deletionOutbox.entries.filterNot {
            it.value.phase in setOf(DeletionDelivery.APPLIED, DeletionDelivery.REJECTED)
        }.take(100).map { it.key to it.value }
}
