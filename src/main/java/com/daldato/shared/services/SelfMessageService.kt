/*
 * Keeps notes a user sends to their own account, gated by the device trust checks. list uses
 * requireActive when the device record is ACTIVE and requireSync otherwise, then returns that
 * user's messages ordered by createdAt with id as tie-breaker. send routes a new message through
 * the sync journal when the user holds syncHistory, or stores it locally otherwise.
 * publishLocalHistory later replays this device's locally stored messages that have no journal
 * winner into the journal.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.SelfMessage
import java.util.UUID

class SelfMessageService(
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val device: DeviceId,
    private val synchronization: DeltaSyncService?,
    private val now: () -> Long
) {
    suspend fun list(): Result<List<SelfMessage>> = result {
        val record = trust.device(device)
        val active = if (record?.status == DeviceStatus.ACTIVE) trust.requireActive(device) else trust.requireSync(device)
        state.transaction { value -> value.selfMessages.values.filter { it.account == active.userId }.sortedWith(compareBy<SelfMessage> { it.createdAt }.thenBy { it.id }) }
    }

    suspend fun send(text: String): Result<SelfMessage> = result {
        val active = trust.requireActive(device)
        check(active.permissions.sendMessages)
        // Blank text or text over 4,000 characters fails the require.
        require(text.isNotBlank() && text.length <= 4_000)
        val message = SelfMessage(UUID.randomUUID().toString(), active.userId, device, now(), text)
        // Without syncHistory the message goes only to local state, where the cap counts every
        // stored message of every account, so the 10,000th message is the last one accepted.
        if (active.permissions.syncHistory) checkNotNull(synchronization) { "Authorized sync journal unavailable" }.recordSelfMessage(message)
        else state.transaction { value -> require(value.selfMessages.size < 10_000); value.selfMessages[message.id] = message }
        message
    }

    suspend fun publishLocalHistory(): Result<Int> = result {
        trust.requireSync(device)
        val service = checkNotNull(synchronization)
        // Own messages that have no winning operation in the sync journal yet
        val pending = state.transaction { value -> value.selfMessages.values.filter { it.author == device && value.winners["${DeltaKind.SELF_MESSAGE}:${it.id}"] == null } }
        pending.forEach { service.recordSelfMessage(it) }
        // Returns how many messages were handed to the journal, which is 0 when nothing was
        // pending.
        pending.size
    }
}
