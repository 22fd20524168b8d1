package com.daldato.shared.services

internal class RetryWiresLookup(private val id: String) : (LocalServiceState) -> List<ByteArray> {
    /**
     * A missing pending entry yields an empty list rather than null.
     */
    override fun invoke(state: LocalServiceState): List<ByteArray> = state.groupPending[id].orEmpty()
}
