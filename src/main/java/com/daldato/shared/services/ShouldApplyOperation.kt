package com.daldato.shared.services

import kotlinx.serialization.encodeToString

private class ShouldApplyOperation(private val op: DeltaOperation) : (LocalServiceState) -> Boolean {
    override fun invoke(s: LocalServiceState): Boolean {
        // A known id is a duplicate: it must serialize byte for byte the same, and is then skipped
        // rather than reapplied.
        s.operations[op.id]?.let {
            require(
                serviceJson.encodeToString(it).encodeToByteArray().contentEquals(
                    serviceJson.encodeToString(op).encodeToByteArray(),
                ),
            )
            return false
        }
        // The winner key is kind plus entity id, so kind BLOCK_USER with entity u1 gives
        // "BLOCK_USER:u1".
        val current = s.winners["${op.kind}:${op.entityId}"]
        // These kinds always apply; others must beat the current winner by clock, then origin, then id.
        return op.kind in setOf(
            DeltaKind.DELIVERY,
            DeltaKind.EXPIRY,
            DeltaKind.DELETE_MESSAGE,
            DeltaKind.DELETION_STATE,
        ) || current == null || compareValuesBy(op, current, ClockKey, OriginKey, IdKey) > 0
    }
}
