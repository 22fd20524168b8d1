package com.daldato.shared.services

import kotlin.math.max

private class StoreOperation(
    private val op: DeltaOperation,
    private val applyWinner: Boolean,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        s.operations[op.id] = op
        // The clock only advances, so an older operation never lowers it.
        s.clock = max(s.clock, op.clock)
        if (applyWinner) {
            s.winners["${op.kind}:${op.entityId}"] = op
            // Queued for projection only when it becomes the winner.
            s.pendingProjections += op.id
        }
    }
}
