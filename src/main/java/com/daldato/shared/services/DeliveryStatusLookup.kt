package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.MessageId

internal class DeliveryStatusLookup(private val id: MessageId) : (LocalServiceState) -> List<DeletionDelivery> {
    override fun invoke(it: LocalServiceState): List<DeletionDelivery> {
        // Receipts are skipped. Each peer with an outgoing control for this message yields one
        // status, so no controls gives an empty list.
        val controls = it.deletionOutbox.values
            .filter { control -> !control.receipt && control.message == id }
            .groupBy { control -> control.peer }
        // Per peer, the first phase present in APPLIED, QUEUED, DELIVERED order wins; otherwise REJECTED.
        return controls.values.map { peerControls ->
            when {
                peerControls.any { control -> control.phase == DeletionDelivery.APPLIED } -> DeletionDelivery.APPLIED
                peerControls.any { control -> control.phase == DeletionDelivery.QUEUED } -> DeletionDelivery.QUEUED
                peerControls.any { control -> control.phase == DeletionDelivery.DELIVERED } -> DeletionDelivery.DELIVERED
                else -> DeletionDelivery.REJECTED
            }
        }
    }
}
