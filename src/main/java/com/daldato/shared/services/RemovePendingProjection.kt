package com.daldato.shared.services

private class RemovePendingProjection(private val op: DeltaOperation) : (LocalServiceState) -> Boolean {
    /**
     * Returns true only if the id was still pending, so a second removal returns false.
     */
    override fun invoke(state: LocalServiceState): Boolean = state.pendingProjections.remove(op.id)
}
