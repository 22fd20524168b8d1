package com.daldato.shared.services

internal class RefreshWiresLookup(private val id: String) : (LocalServiceState) -> List<ByteArray> {
    /**
     * Empty list, not null, when nothing is pending for this id.
     */
    override fun invoke(state: LocalServiceState): List<ByteArray> = state.groupPending[id].orEmpty()
}
