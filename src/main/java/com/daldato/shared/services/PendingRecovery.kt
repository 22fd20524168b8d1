package com.daldato.shared.services

private class PendingRecovery(private val op: DeltaOperation) : (LocalServiceState) -> Boolean {
    /**
     * True when the operation is still pending and either still holds its winner slot or is of a
     * kind that always applies.
     */
    override fun invoke(s: LocalServiceState): Boolean = op.id in s.pendingProjections &&
        (
            s.winners["${op.kind}:${op.entityId}"]?.id == op.id ||
                op.kind in setOf(
                    DeltaKind.DELIVERY,
                    DeltaKind.EXPIRY,
                    DeltaKind.DELETE_MESSAGE,
                    DeltaKind.DELETION_STATE,
                )
            )
}
