/*
 * Sends a message from the local device to every receiving device of a target user, and to the
 * local user's other history-sync devices, as a stored fanout plan. A send checks the local
 * device, hashes the target, conversation, text and confidentiality flag, and then either reuses
 * the plan already stored under the logical ID or builds a new one with deterministic per-device
 * message IDs. Delivery rechecks each receiver, binds any attachment, and hands the copy to the
 * messaging service, giving one result per device. Attachment sends upload first and go on only if
 * the uploaded reference serializes to exactly the requested bytes.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.encodeToString

class MultiDeviceMessagingService(
    private val messaging: ApplicationMessagingService,
    private val trust: DeviceTrustService,
    private val state: LocalServiceStore
) {
    /**
     * Persists the per-device fanout plan before sending to any device, so retrying the same
     * logical send reuses the original message IDs.
     */
    suspend fun send(
        target: UserId,
        conversation: ConversationId,
        text: String,
        logicalId: String = UUID.randomUUID().toString(),
        quiet: Boolean = false
    ): Result<Map<DeviceId, Result<MessageId>>> = sendInternal(
        target,
        conversation,
        text,
        logicalId,
        quiet
    ) {}

    suspend fun sendAttachment(
        attachments: AttachmentService,
        reference: AttachmentReference,
        target: UserId,
        conversation: ConversationId,
        logicalId: String = UUID.randomUUID().toString()
    ): Result<Map<DeviceId, Result<MessageId>>> = result {
        // getOrThrow rethrows an upload failure, so no plan is built and nothing is sent.
        val uploaded = attachments.upload(reference.id).getOrThrow()
        val requested = serviceJson.encodeToString(reference).encodeToByteArray()
        val authenticated = serviceJson.encodeToString(uploaded).encodeToByteArray()
        try {
            // Compares whole serialized JSON. Any field of the uploaded reference that differs
            // from the requested one fails the require.
            require(MessageDigest.isEqual(requested, authenticated))
            // Attachment messages are always non-confidential. The bind callback runs once per
            // device, with that device's message ID, just before that copy is sent.
            sendInternal(
                target,
                conversation,
                "saatva-attachment-v1:${requested.decodeToString()}",
                logicalId,
                confidential = false
            ) { message -> attachments.bind(message, reference.id) }.getOrThrow()
        } finally {
            // Both buffers are zeroed whether the send returned or threw.
            requested.fill(0)
            authenticated.fill(0)
        }
    }

    suspend fun sendAttachment(
        attachments: ChunkedAttachmentService,
        reference: ChunkedAttachmentReference,
        target: UserId,
        conversation: ConversationId,
        logicalId: String = UUID.randomUUID().toString()
    ): Result<Map<DeviceId, Result<MessageId>>> = result {
        // Upload first; the uploaded reference must match the requested one byte for byte.
        val uploaded = attachments.upload(reference.id).getOrThrow()
        val requested = serviceJson.encodeToString(reference).encodeToByteArray()
        val authenticated = serviceJson.encodeToString(uploaded).encodeToByteArray()
        try {
            // Caps the serialized reference at 60000 bytes before it is embedded in the message
            // text.
            require(requested.size <= 60000)
            require(MessageDigest.isEqual(requested, authenticated))
            sendInternal(
                target,
                conversation,
                "saatva-attachment-v2:${requested.decodeToString()}",
                logicalId,
                confidential = false
            ) { message -> attachments.bind(message.value, reference.id) }.getOrThrow()
        } finally {
            requested.fill(0)
            authenticated.fill(0)
        }
    }

    /**
     * Keeps only devices that trust resolves to the target user, so unknown devices are dropped.
     * It then picks the smallest ID string: keys "b" and "a", both the target's, give "a". It
     * returns null if none match.
     */
    fun canonical(devices: Collection<DeviceId>, target: UserId): DeviceId? = devices
        .filter { trust.device(it)?.userId == target }
        .minByOrNull { it.value }

    /** Locally authored fanout copies other than each plan's canonical delivery. */
    fun duplicateCopies(): Set<MessageId> {
        // Only plans authored by this device are considered.
        val plans = state.transaction { local ->
            local.encryptedFanout.values
                .filter { it.author == trust.localDevice }
                .toList()
        }
        return plans
            .flatMap { plan ->
                val canonical = canonical(plan.deliveries.keys, plan.target)
                plan.deliveries
                    .filterKeys { receiver -> receiver != canonical }
                    .values
            }
            .toSet()
    }

    private suspend fun sendInternal(
        target: UserId,
        conversation: ConversationId,
        plaintext: String,
        logicalMessageId: String,
        confidential: Boolean,
        bindAttachment: (MessageId) -> Unit
    ): Result<Map<DeviceId, Result<MessageId>>> = result {
        // The logical ID must be in the exact lowercase, hyphenated form that UUID.toString
        // produces, so an uppercase UUID is rejected. Blank text is rejected too.
        require(UUID.fromString(logicalMessageId).toString() == logicalMessageId && plaintext.isNotBlank())
        val local = trust.requireActive(trust.localDevice)
        require(local.permissions.sendMessages && target != local.userId)
        // Encoding the fields as a JSON list keeps their boundaries distinct inside the hash
        // input.
        val canonicalFields = listOf(target.value, conversation.value, plaintext, confidential.toString())
        val canonical = serviceJson.encodeToString(canonicalFields).encodeToByteArray()
        val desiredHash = try {
            ContentProtection.hash(canonical)
        } finally {
            canonical.fill(0)
        }
        // Receiver lists are computed up front but are used only when no plan exists yet.
        val primaryReceivers = trust.devices()
            .filter { it.userId == target && trust.canReceive(it.deviceId) }
        val syncReceivers = if (local.permissions.syncHistory) {
            // Other own devices that also hold the history-sync grant.
            trust.devices().filter {
                it.userId == local.userId && it.deviceId != local.deviceId && it.permissions.syncHistory &&
                    trust.canReceive(it.deviceId)
            }
        } else emptyList()
        // A stored plan is reused unchanged, with its original receivers, only when author,
        // target, conversation and content hash all match. Otherwise the send fails.
        val plan = state.transaction { s ->
            s.encryptedFanout[logicalMessageId]?.let { existing ->
                require(existing.author == local.deviceId && existing.target == target &&
                    existing.conversation == conversation &&
                    MessageDigest.isEqual(existing.contentHash, desiredHash))
                existing
            } ?: run {
                require(primaryReceivers.isNotEmpty()) { "No authorized recipient device" }
                // The limit of 10000 stored plans applies only when a new plan is created.
                require(s.encryptedFanout.size < 10000)
                // Name-based UUIDs built from the logical ID and the device ID give every retry
                // the same message ID per device.
                EncryptedFanoutPlan(
                    local.deviceId,
                    target,
                    conversation,
                    desiredHash,
                    (primaryReceivers + syncReceivers).associate { device ->
                        device.deviceId to MessageId(
                            UUID.nameUUIDFromBytes(
                                "saatva-fanout-v1:$logicalMessageId:${device.deviceId.value}".encodeToByteArray()
                            ).toString()
                        )
                    }
                ).also { s.encryptedFanout[logicalMessageId] = it }
            }
        }
        // Each delivery gets its own Result, so one failing device does not stop the others.
        plan.deliveries.mapValues { (device, message) ->
            try {
                // Revalidate each receiver right before sending to it.
                val peer = checkNotNull(trust.device(device))
                require(trust.canReceive(device))
                // Deliveries not addressed to the target user must go to own devices where both
                // this device and the receiver hold the history-sync grant.
                if (peer.userId != plan.target) {
                    require(peer.userId == local.userId)
                    require(trust.requireSync(local.deviceId).permissions.syncHistory)
                    require(trust.requireSync(device).permissions.syncHistory)
                }
                // A bind exception fails only this device's delivery, and its copy is not sent.
                bindAttachment(message)
                messaging.send(device, conversation, plaintext, message, confidential)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it propagates instead of becoming a per-device
                // failure.
                throw e
            } catch (e: Exception) {
                // Any other exception, including a failed require or checkNotNull, is reported as
                // UNAUTHORIZED for this device only.
                Result.failure(
                    ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
                )
            }
        }
    }
}
