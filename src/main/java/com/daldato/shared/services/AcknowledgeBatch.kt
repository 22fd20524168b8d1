package com.daldato.shared.services

import com.daldato.shared.messaging.EncryptedEnvelope

private class AcknowledgeBatch(
    private val envelope: EncryptedEnvelope,
    private val frame: SyncFrame,
) : (LocalServiceState) -> Any? {
    override fun invoke(s: LocalServiceState): Any? {
        val pending = s.pendingSync[envelope.sender.value]
        if (pending != null) {
            // The ack must name exactly the pending batch, with the same id, root and operation
            // ids in order.
            require(
                pending.id == frame.acknowledgedBatch &&
                    pending.root == frame.acknowledgedRoot &&
                    pending.operations.map { it.id } == frame.operationIds,
            )
            s.acknowledged.getOrPut(envelope.sender.value) { linkedSetOf() } += frame.operationIds
            return s.pendingSync.remove(envelope.sender.value)
        }
        // With no batch pending, the ack passes only as a replay of ids already acknowledged from
        // this sender.
        require(s.acknowledged[envelope.sender.value].orEmpty().containsAll(frame.operationIds))
        return Unit
    }
}
