/*
 * Binds the services built on one encrypted transport into the runtime, then polls until the scope
 * is cancelled, a reopen is requested, or a step throws. Each pass runs through fixed stages:
 * device links, peer and private-group sync, history sync, deletions, group and direct messages,
 * calls, pre-key top-up, backups, and resending own unsent messages. The shared runtime.changed
 * counter is raised whenever a stage reports a visible change, including through the small
 * callback classes at the end. A failure is recorded as "stage:exception:location" in
 * runtime.operationFailure and then rethrown.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import kotlin.coroutines.cancellation.CancellationException

internal class RuntimeStartLoop(
    private val services: ApplicationServices,
    private val runtime: CommunicationRuntime,
    private val scope: CoroutineScope,
    private val session: DeviceSession,
) {
    /** Run the communication loop over one encrypted transport until the scope ends or the session has to be reopened. */
    suspend operator fun invoke(transport: EncryptedTransport) {
        // Names the stage running when something throws, so the failure label can say where the
        // loop stopped; "publish" covers all setup before the loop.
        var stage = "publish"
        try {
            val messaging = services.messaging(
                transport,
                runtime.policy.holdUnknownSenders,
                runtime.policy.verifyOnEstablish,
            )
            val synchronization = services.synchronization(transport)
            val groupDirectory = RemoteGroupDirectory(runtime.backend, runtime.protectedState)
            val group = services.groups(transport, groupDirectory)
            val privateGroups = services.privateGroups(
                group,
                runtime.backend,
                runtime.protectedState,
                runtime.revision,
                CommunicationRuntimeStartGroupApplicationBump(runtime),
            )
            runtime.groupMessages = group
            runtime.privateGroups = privateGroups
            val deletions = services.deletions(transport, groupDirectory)
            runtime.deletion = deletions
            runtime.synchronization = synchronization
            // Top up the published pre-keys to eight, limited by the free local slots.
            val bundles = transport.preKeyCount()
            // The count is clamped at zero, then by the free slots: with 5 published and 10 free
            // slots, 3 are published; with 5 published and 1 free slot, 1 is; with 11 published,
            // none are. A failed publish throws and ends startup in stage "publish".
            repeat((8 - bundles).coerceAtLeast(0).coerceAtMost(services.crypto.availablePreKeySlots())) { messaging.publishPreKey().getOrThrow() }
            // This stays null when multi-device is off, which later leaves the history duplicate
            // set empty.
            runtime.accountMessages = if (runtime.policy.multiDevice) services.accountMessaging(transport) else null
            val deviceLinks = runtime.policy.deviceLinks(services, transport)
            runtime.deviceLinks = deviceLinks
            runtime.messaging = messaging
            while (scope.isActive) {
                // The flag is cleared before throwing, so the reopened session does not see the
                // same request and reopen again at once.
                if (runtime.reopenRequested) {
                    runtime.reopenRequested = false
                    throw CommunicationRuntime.SessionReopen()
                }
                stage = "link"
                // Policy may give no device-link service, and then this step is skipped. A newly
                // linked device forces a reopen, after first raising the change counter if
                // anything was processed.
                deviceLinks?.receive()?.getOrThrow()?.let { received ->
                    if (received.processed > 0) runtime.changed.value += 1
                    if (received.linked) throw CommunicationRuntime.SessionReopen()
                }
                stage = "peers"
                runtime.policy.synchronizePeers(services, session, transport, runtime.peers, CommunicationRuntimeStartBump2(runtime))
                privateGroups.synchronize()
                // History sync runs only while this device is active and its own permissions allow
                // history sync.
                if (services.trust.requireActive(runtime.deviceId).permissions.syncHistory) {
                    services.selfMessages(synchronization).publishLocalHistory().getOrThrow()
                    synchronization.publishDeletions()
                    synchronization.recoverProjections()
                    val received = synchronization.receive().getOrThrow()
                    if (received > 0) runtime.changed.value += 1
                    // Own other devices that may receive history.
                    val historyDevices = services.trust.devices().filter { device ->
                        device.userId == session.userId &&
                            device.deviceId != runtime.deviceId &&
                            device.status in setOf(DeviceStatus.ACTIVE, DeviceStatus.VERIFIED) &&
                            device.permissions.syncHistory
                    }
                    // Full history is published at most once per 15 seconds, and only from the
                    // primary device; runCatching turns a failed primary check into a silent skip
                    // instead of ending the loop.
                    if (historyDevices.isNotEmpty() && runtime.policy.multiDevice &&
                        System.currentTimeMillis() - runtime.historyPublishedAt >= 15_000 &&
                        runCatching { services.trust.requirePrimary(runtime.deviceId) }.isSuccess
                    ) {
                        // The earliest link time of the eligible devices becomes the cutoff. With
                        // devices linked at 1000 and 3000, a message sent at 999 passes the filter
                        // and one sent at 1000 does not.
                        val oldestLink = historyDevices.minOf { it.linkedAt.toEpochMilliseconds() }
                        val duplicates = runtime.accountMessages?.duplicateCopies() ?: emptySet()
                        synchronization.publishHistory(include = CommunicationRuntimeStartFilter(oldestLink, duplicates))
                        // The timestamp is set only after a successful publish, so a throw here
                        // ends the loop without starting the 15-second wait.
                        runtime.historyPublishedAt = System.currentTimeMillis()
                    }
                    for (device in historyDevices) {
                        synchronization.send(device.deviceId)
                    }
                }
                runtime.selfState.value = services.selfMessages().list().getOrThrow()
                runtime.connectionState.value = runtime.policy.connectedStatus
                stage = "receive"
                deletions.recover()
                // Deletion and group receives use getOrNull, so their failures skip a pass instead
                // of ending the loop; direct receive below uses getOrThrow and does end it.
                val deleted = deletions.receive().getOrNull()
                if (deleted != null && deleted > 0) runtime.changed.value += 1
                val groupReceived = group.receive().getOrNull()
                if (groupReceived != null && groupReceived > 0) runtime.changed.value += 1
                // Retry own undelivered group messages.
                for (pendingId in group.pendingIds()) {
                    val pending = services.repositories.getById(MessageId(pendingId)).getOrNull()
                    // A pending id with no stored message is skipped, as are deleted messages,
                    // messages sent by other devices and messages already delivered.
                    if (pending != null && pending.deletedAt == null &&
                        pending.senderDeviceId == runtime.deviceId && pending.status != MessageStatus.DELIVERED
                    ) {
                        group.retry(pendingId)
                        val refreshed = group.refreshDelivery(pendingId).getOrNull()
                        // Only a real change in delivery status counts as a change; a failed
                        // refresh counts as none.
                        if (refreshed != null && refreshed != pending.status) runtime.changed.value += 1
                    }
                }
                val direct = messaging.receive().getOrThrow()
                if (direct > 0) runtime.changed.value += 1
                runtime.policy.acceptHeldSenders(services, messaging, CommunicationRuntimeStartBump7(runtime))
                stage = "calls"
                // The phase is read before pumping so any phase change caused by the pump raises
                // the change counter.
                val beforeCall = runtime.calls.current.value?.phase
                runtime.calls.pump(services, transport)
                // Senders held by the call layer are also held in direct messaging.
                runtime.calls.heldSenders().forEach(messaging::hold)
                if (runtime.calls.current.value?.phase != beforeCall) runtime.changed.value += 1
                val refreshedBundles = transport.preKeyCount()
                // The same top-up runs on every pass, so pre-keys used by incoming sessions are
                // replaced quickly.
                repeat((8 - refreshedBundles).coerceAtLeast(0).coerceAtMost(services.crypto.availablePreKeySlots())) { messaging.publishPreKey().getOrThrow() }
                stage = "backup"
                val currentCall = runtime.calls.current.value
                // Backups wait until no call is active. The check runs at most once an hour
                // (3,600,000 ms), and a backup starts only if backups are enabled and the last one
                // was never made or is over a day (86,400,000 ms) old.
                if ((currentCall == null || currentCall.phase == AppCallPhase.ENDED) &&
                    System.currentTimeMillis() - runtime.backupAttemptAt >= 3_600_000
                ) {
                    val okBackup = runtime.backups.status().getOrNull()
                    if (okBackup != null && okBackup.enabled &&
                        (okBackup.lastBackupAt == null || System.currentTimeMillis() - okBackup.lastBackupAt >= 86_400_000)
                    ) {
                        // The attempt time is stored before the backup starts, so a backup that
                        // fails is not retried for another hour.
                        runtime.backupAttemptAt = System.currentTimeMillis()
                        runtime.backups.backUpNow()
                    }
                }
                stage = "recover"
                // Resend own outgoing messages that never reached a trusted recipient.
                for ((conversationId, peer) in runtime.peers) {
                    // Only the first 100 messages returned for each conversation, at offset 0, are
                    // checked for resending.
                    val messages = services.repositories.getByConversation(conversationId, 100, 0).getOrThrow()
                    for (message in messages) {
                        if (message.deletedAt == null && message.senderDeviceId == runtime.deviceId &&
                            message.status in setOf(MessageStatus.SENDING, MessageStatus.FAILED, MessageStatus.SENT)
                        ) {
                            val previousStatus = message.status
                            // The recipient is read from the stored envelope, and the message is
                            // resent only if trust allows that recipient to receive it.
                            val recipient = EncryptedEnvelope.decode(message.envelope).recipient
                            if (services.trust.canReceive(recipient)) {
                                val plaintext = messaging.read(message.messageId).getOrThrow()
                                messaging.retry(recipient, conversationId, plaintext, message.messageId).getOrThrow()
                                val updated = services.repositories.getById(message.messageId).getOrThrow()
                                // A message missing after the retry also counts as a change,
                                // because null differs from any earlier status.
                                if (updated?.status != previousStatus) runtime.changed.value += 1
                            }
                        }
                    }
                }
                val callPhase = runtime.calls.current.value?.phase
                // Polling runs every 150 ms during a call that has not ended and every 500 ms
                // otherwise.
                val callPresence = if (callPhase != null && callPhase != AppCallPhase.ENDED) 150L else 500L
                delay(callPresence)
            }
        } catch (thrown: Exception) {
            // Cancellation is rethrown without being recorded, so a normal shutdown leaves no
            // failure label.
            if (thrown !is CancellationException) {
                val exceptionName = thrown.javaClass.simpleName
                val location = if (thrown is ApplicationServiceException) {
                    thrown.failure.name
                } else {
                    // Other errors are located by the method name of the first stack frame inside
                    // the app's own packages, for example "receive:IOException:receive", or by
                    // "unknown" if there is none.
                    thrown.stackTrace.firstOrNull { it.className.startsWith("com.daldato.") }?.methodName
                        ?: "unknown"
                }
                runtime.operationFailure = "$stage:$exceptionName:$location"
            }
            throw thrown
        }
    }
}

/**
 * Callback passed to peer synchronization; each call raises the shared change counter by one.
 */
private class CommunicationRuntimeStartBump2(
    private val runtime: CommunicationRuntime,
) : () -> Unit {
    override fun invoke() {
        val flow = runtime.changed
        flow.value = flow.value + 1L
    }
}

/**
 * Callback passed when held senders are accepted; it raises the same change counter by one.
 */
private class CommunicationRuntimeStartBump7(
    private val runtime: CommunicationRuntime,
) : () -> Unit {
    override fun invoke() {
        val flow = runtime.changed
        flow.value = flow.value + 1L
    }
}

/**
 * Callback given to the private-group service; it raises the shared change counter by one.
 */
private class CommunicationRuntimeStartGroupApplicationBump(
    private val runtime: CommunicationRuntime,
) : () -> Unit {
    override fun invoke() {
        val flow = runtime.changed
        flow.value = flow.value + 1L
    }
}

/**
 * History filter that keeps messages sent strictly before the cutoff and leaves out ids already
 * listed as duplicate copies.
 */
private class CommunicationRuntimeStartFilter(
    private val cutoff: Long,
    private val duplicates: Set<MessageId>,
) : (Message) -> Boolean {
    override fun invoke(message: Message): Boolean =
        message.sentAt.toEpochMilliseconds() < cutoff && message.messageId !in duplicates
}
