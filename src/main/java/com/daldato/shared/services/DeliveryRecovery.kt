package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery

import kotlin.Unit

internal class DeliveryRecovery(
    val id: String,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        // Throws IllegalStateException for an unknown id.
        val control = checkNotNull(s.deletionOutbox[id])
        // APPLIED and REJECTED are final and are left unchanged.
        if (control.phase !in setOf(DeletionDelivery.APPLIED, DeletionDelivery.REJECTED)) {
            s.deletionOutbox[id] =
                control.copy(
                    body =
                        if (control.receipt) {
                            byteArrayOf()
                        } else {
                            control.body
                        },
                    phase =
                        if (control.receipt) {
                            DeletionDelivery.APPLIED
                        } else {
                            DeletionDelivery.DELIVERED
                        },
                )
        }
    }
}
