/*
 * Keeps one serialized LocalServiceState under a single storage key. transaction loads it inside
 * storage.exclusive, runs the caller's action on it, checks size limits and writes it back, so
 * each call reads and saves the whole state. An INITIALIZED marker tells a first run apart from a
 * state that has gone missing. erasePrivateData runs through transaction: it zeroes key and
 * payload bytes, clears the collections and keeps only a stripped local device entry.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.ModelWorkspaceSnapshot
import kotlinx.serialization.encodeToString

class LocalServiceStore(private val storage: TransactionalSecureStorage) {
    /**
     * If the action or any check throws, nothing is written back and the stored state stays as it
     * was.
     */
    internal fun <T> transaction(action: (LocalServiceState) -> T): T = storage.exclusive {
        val existing = storage.get(KEY)
        val state = existing?.let {
            // Any decode failure becomes IllegalStateException, and the raw bytes are zeroed in
            // finally either way.
            try {
                serviceJson.decodeFromString<LocalServiceState>(it.decodeToString())
            } catch (e: Exception) {
                throw IllegalStateException("Service state corrupt")
            } finally {
                it.fill(0)
            }
        } ?: run {
            // With no saved state, a present marker means state was written before and is now
            // missing, so this fails instead of starting empty.
            check(!storage.contains(INITIALIZED)) { "Service state unavailable" }
            storage.put(INITIALIZED, byteArrayOf(1))
            LocalServiceState()
        }
        check(state.version == 1)
        val result = action(state)
        // The limits are checked after the action, so a change that exceeds one aborts without
        // saving.
        check(
            state.devices.size <= 64 && state.challenges.size <= 16 && state.operations.size <= 10_000 && state.calls.size <= 1_024,
        )
        val encoded = serviceJson.encodeToString(state).encodeToByteArray()
        // The encoded bytes are zeroed whether or not the 6 MiB check and the put succeed.
        try {
            check(encoded.size <= 6 * 1024 * 1024) { "Service state capacity" }
            storage.put(KEY, encoded)
        } finally {
            encoded.fill(0)
        }
        result
    }

    internal fun erasePrivateData(localDevice: DeviceId) = transaction { state ->
        state.operations.values.forEach { it.payload.fill(0) }
        state.winners.values.forEach { it.payload.fill(0) }
        state.operations.clear()
        state.winners.clear()
        state.acknowledged.clear()
        state.pendingSync.clear()
        state.pendingProjections.clear()
        state.calls.clear()
        state.outgoingSignals.clear()
        state.processedSignals.clear()
        state.challenges.clear()
        state.groupMessages.clear()
        state.groupPending.clear()
        state.groupViews.clear()
        state.communities.clear()
        state.pendingGroupCreations.clear()
        state.groupMembershipLost.clear()
        state.attachments.values.forEach { it.key.fill(0) }
        state.chunkedAttachments.values.forEach { it.reference.key.fill(0) }
        state.search.clear()
        state.attachments.clear()
        state.chunkedAttachments.clear()
        state.attachmentBindings.clear()
        state.attachmentAssemblies.clear()
        state.expiredAttachmentBlobs.clear()
        state.expiredAttachmentAssemblies.clear()
        state.recordings.clear()
        state.cognitiveGrants.clear()
        state.commands.clear()
        state.reminders.clear()
        state.payments.clear()
        state.backupReferences.clear()
        state.recordingConsents.clear()
        state.restoredMessages.clear()
        state.encryptedFanout.clear()
        state.selfMessages.clear()
        state.deletions.clear()
        state.pendingDeletions.clear()
        state.deletionOutbox.clear()
        state.retiredGroupEnvelopes.clear()
        state.modelWorkspace = ModelWorkspaceSnapshot()
        // Only the local device entry survives, with three fields blanked; if it is absent,
        // devices ends up empty.
        val current = state.devices[localDevice.value]?.copy(
            icloudAccountHash = "",
            pushToken = "",
            auditHeadHash = "",
        )
        state.devices.clear()
        current?.let { state.devices[localDevice.value] = it }
        state.peerRegistryRevisions.clear()
        state.peerRegistryDigests.clear()
        state.syncAcknowledgements.clear()
        state.acknowledged.clear()
    }

    private companion object {
        const val KEY = "application-services-v1"
        const val INITIALIZED = "application-services-initialized"
    }
}
