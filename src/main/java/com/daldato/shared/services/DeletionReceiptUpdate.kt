package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.MessageId
import com.daldato.shared.messaging.EncryptedEnvelope

import kotlin.Unit

internal class DeletionReceiptUpdate(
    val requestId: String,
    val envelope: EncryptedEnvelope,
    val target: MessageId,
    val applied: Boolean,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val control = s.deletionOutbox[requestId] ?: throw IllegalArgumentException("Unknown deletion request")
        // Only an outgoing control, answered by its own peer about the same message, may be
        // updated.
        require(!control.receipt && control.peer == envelope.sender && control.message == target)
        // The body is dropped once a result arrives: applied gives APPLIED, otherwise REJECTED.
        s.deletionOutbox[requestId] =
            control.copy(
                body = byteArrayOf(),
                phase = if (applied) DeletionDelivery.APPLIED else DeletionDelivery.REJECTED,
            )
    }
}
