package com.daldato.shared.services

import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.MessageDeletion

import kotlin.Pair
import kotlin.Unit

internal class DeletionCommit(
    val service: MessageDeletionService,
    val record: MessageDeletion,
    val controls: List<Pair<String, PendingDeletionControl>>,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val device = s.devices[service.crypto.deviceId.value]
        // Unless this device exists and is ACTIVE, IllegalStateException is thrown before anything
        // is merged or queued.
        check(device?.status == DeviceStatus.ACTIVE)
        mergeDeletion(s, record)
        // Outbox entries with the same id are replaced.
        for ((id, control) in controls) s.deletionOutbox[id] = control
    }
}
