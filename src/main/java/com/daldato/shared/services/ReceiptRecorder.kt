package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

import kotlin.Unit

internal class ReceiptRecorder(
    val key: String,
    val peer: DeviceId,
    val request: MessageDeletionService.Request,
    val body: ByteArray,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        // The first receipt for a key is kept; a repeat never overwrites its body or phase.
        if (key !in s.deletionOutbox) s.deletionOutbox[key] = PendingDeletionControl(peer = peer, message = request.message, receipt = true, body = body)
    }
}
