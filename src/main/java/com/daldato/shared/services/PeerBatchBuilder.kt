package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import java.util.UUID
import kotlinx.serialization.encodeToString

private fun peerBatch(peer: DeviceId): LocalServiceState.() -> SyncBatch? = {
    pendingSync[peer.value] ?: run {
        val missing = operations.values
            .filterNot { it.id in acknowledged[peer.value].orEmpty() || it.id in pendingProjections }
            .sortedWith(compareBy<DeltaOperation> { it.clock }.thenBy { it.origin.value }.thenBy { it.id })
        if (missing.isEmpty()) {
            null
        } else {
            val allOperations = operations.values.toList()
            val selected = mutableListOf<DeltaOperation>()
            val proofs = mutableListOf<MerkleProof>()
            for (operation in missing.take(100)) {
                val proof = SyncMerkle.proof(allOperations, operation.id)
                // Stop once the serialized operations and proofs would exceed the payload size limit
                if (serviceJson.encodeToString(selected + operation).encodeToByteArray().size +
                    serviceJson.encodeToString(proofs + proof).encodeToByteArray().size > 44000
                ) {
                    break
                }
                selected += operation
                proofs += proof
            }
            // Throws IllegalStateException when even the first operation with its proof exceeds
            // 44000 bytes.
            check(selected.isNotEmpty()) { "Delta exceeds batch limit" }
            SyncBatch(UUID.randomUUID().toString(), SyncMerkle.root(allOperations), selected, proofs)
                .also { pendingSync[peer.value] = it }
        }
    }
}
