/*
 * A serializable queued deletion control for one peer and message, whose equality compares the
 * body's bytes rather than the array reference.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

@Serializable
data class PendingDeletionControl(
    val peer: DeviceId,
    val message: MessageId,
    val receipt: Boolean,
    val body: ByteArray,
    val phase: DeletionDelivery = DeletionDelivery.QUEUED
) {
    /**
     * Uses contentEquals because default data-class equality on a ByteArray compares references,
     * so copies with equal bytes would differ.
     */
    override fun equals(other: Any?): Boolean =
        other is PendingDeletionControl && peer == other.peer && message == other.message &&
            receipt == other.receipt && body.contentEquals(other.body) && phase == other.phase

    override fun hashCode(): Int =
        31 * (31 * (31 * (31 * peer.hashCode() + message.hashCode()) + receipt.hashCode()) + body.contentHashCode()) +
            phase.hashCode()

    /**
     * Keeps peer, message and body out of logs and string output.
     */
    override fun toString(): String = "PendingDeletionControl(redacted)"
}
