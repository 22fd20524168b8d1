package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.MessagingFailure
import com.daldato.shared.crypto.MessagingSecurityException
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.Participant
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EncryptedTransportException
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.RelayStatus
import com.daldato.shared.messaging.readAuthenticatedChatTail
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.UTFDataFormatException
import java.security.MessageDigest
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

class MessageDeletionService(
    private val database: SaatvaDatabase,
    private val repositories: RepositoriesImpl,
    private val state: LocalServiceStore,
    private val crypto: LibSignalMessagingProvider,
    private val trust: DeviceTrustService,
    privacy: PrivacyService,
    private val transport: EncryptedTransport,
    private val now: () -> Long,
    private val groupPermission: (ConversationId, DeviceId, DeviceId) -> Boolean = { _, _, _ -> false },
    private val ensureGroupContext: suspend (ConversationId, DeviceId, DeviceId) -> Unit = { _, _, _ -> },
    private val groupRecipients: (ConversationId) -> List<DeviceId> = { emptyList() },
) {
    private val channel = ServiceChannel(
        crypto,
        transport,
        trust,
        privacy,
        EnvelopeChannel.DELETION,
        false,
        false,
    )
    private data class Request(
        val message: MessageId,
        val conversation: ConversationId,
        val sender: DeviceId,
        val wire: ByteArray,
    )

    // Throws SecurityException, which receive answers with a rejected receipt.
    private fun permitted(value: Boolean) { if (!value) throw SecurityException("Deletion not authorized") }
    private fun requestBytes(value: Request, peer: DeviceId, control: String) = encodeFields {
        writeUTF("saatva-delete-v1")
        writeUTF(crypto.deviceId.value)
        writeUTF(peer.value)
        writeUTF(control)
        writeUTF(value.message.value)
        writeUTF(value.conversation.value)
        writeUTF(value.sender.value)
        field(value.wire)
    }

    private fun parse(bytes: ByteArray): Request {
        val input = DataInputStream(ByteArrayInputStream(bytes))
        // Skips the local device, peer and control id that requestBytes writes after the header,
        // so both must keep the same field order.
        require(input.readUTF() == "saatva-delete-v1"); repeat(3) { input.readUTF() }
        val message = MessageId(input.readUTF()); require(message.value.matches(Regex("[a-f0-9-]{36}")))
        val conversation = ConversationId(input.readUTF()); require(conversation.value.length in 1..80)
        val sender = DeviceId(input.readUTF()); val size = input.readInt()
        // The length is checked against the 65000 cap and the bytes actually present before
        // allocating, so a forged size cannot force a large buffer.
        require(size in 0..65000 && size <= input.available()); val wire = ByteArray(size); input.readFully(wire)
        require(input.available() == 0); return Request(message, conversation, sender, wire)
    }

    // Groups carry no envelope, so the binding hash comes from stored state instead.
    private fun groupBinding(request: Request): ByteArray = state.transaction {
        groupDeletionBinding(database, request)
    }

    private suspend fun authorizeReference(
        request: Request,
        actor: DeviceId,
        remoteCommand: Boolean,
    ): MessageDeletion {
        val local = trust.requireActive(crypto.deviceId)
        var conversation = repositories.getById(request.conversation).getOrThrow()
        // Only group controls carry an empty wire, so an unknown conversation with no envelope is
        // treated as a group whose context must be fetched first.
        if (conversation == null && request.wire.isEmpty()) {
            ensureGroupContext(request.conversation, actor, request.sender)
            conversation = repositories.getById(request.conversation).getOrThrow()
        }
        // When the conversation is known, the local user must be one of its participants.
        conversation?.let { require(it.participants.any { user -> user.userId == local.userId }) }
        val message = repositories.getById(request.message).getOrThrow()
        // A stored message must belong to the claimed conversation and sender device.
        message?.let {
            require(it.conversationId == request.conversation && it.senderDeviceId == request.sender)
        }

        if (conversation?.type == ConversationType.GROUP) {
            // Remote group commands must arrive without an envelope, matching what delete sends to
            // group recipients.
            require(!remoteCommand || request.wire.isEmpty())
            // Local deletions by this device skip the check here, since delete already checked
            // group permission for everyone-scope.
            if (remoteCommand || actor != crypto.deviceId) {
                permitted(groupPermission(request.conversation, actor, request.sender))
            }
            return MessageDeletion(
                request.message,
                request.conversation,
                local.userId,
                request.sender,
                groupBinding(request),
                now(),
                forMe = false,
                forEveryone = true,
                group = true,
            )
        }
        val envelope = EncryptedEnvelope.decode(request.wire)
        require(envelope.channel == EnvelopeChannel.CHAT && envelope.id == request.message.value &&
            envelope.sender == request.sender)
        val sender = (trust.device(envelope.sender) ?: throw SecurityException("Unknown original device")).userId
        val recipient = (trust.device(envelope.recipient) ?: throw SecurityException("Unknown recipient device")).userId
        conversation?.let {
            permitted(it.participants.any { user -> user.userId == sender } &&
                it.participants.any { user -> user.userId == recipient })
        }
        // A remote command is honoured only on the original recipient's user, and only when issued
        // by a device of the original sender's user.
        if (remoteCommand) permitted(recipient == local.userId)
        if (remoteCommand) permitted(trust.device(actor)?.userId == sender)
        val envelopeHash = ContentProtection.hash(request.wire)
        // A locally stored copy must hash to the same envelope bytes as the request.
        message?.let { require(MessageDigest.isEqual(ContentProtection.hash(it.envelope), envelopeHash)) }
        val deletion = MessageDeletion(
            request.message,
            request.conversation,
            local.userId,
            request.sender,
            envelopeHash,
            now(),
            forMe = false,
            forEveryone = true,
        )
        // A deletion already on record must bind the same envelope hash; it then returns without
        // opening the ciphertext again.
        val known = state.transaction { knownDeletion(database, deletion) }
        if (known != null) {
            require(MessageDigest.isEqual(known.bindingHash, envelopeHash))
            return deletion
        }
        val localDevice = crypto.deviceId
        // The sending device reads its own sent copy; the recipient pins the sender identity
        // before opening.
        val plain = if (localDevice == envelope.sender) {
            crypto.readSentOnce(envelope.recipient, envelope.id, envelope.ciphertext)
        } else {
            if (localDevice != envelope.recipient) {
                // Neither end of the original envelope: rely on the proof kept when the text was restored.
                val proof = state.transaction { restoredMessageText(database, request) }
                check(proof != null && proof.conversation == request.conversation &&
                    proof.sender == request.sender && MessageDigest.isEqual(proof.envelopeHash, envelopeHash))
                return deletion
            }
            crypto.pinPeerIdentity(
                envelope.sender,
                DeviceTrustService.publicIdentity(checkNotNull(trust.device(envelope.sender))),
            )
            crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext)
        }
        try {
            val input = DataInputStream(ByteArrayInputStream(plain))
            // The decrypted header must repeat the envelope id, sender, recipient and
            // conversation; the text itself is wiped at once and never kept.
            require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value &&
                input.readUTF() == envelope.recipient.value && input.readUTF() == request.conversation.value)
            input.field(60000).fill(0)
            input.readAuthenticatedChatTail()
        } finally {
            plain.fill(0)
        }
        return deletion
    }

    suspend fun delete(id: MessageId, scope: DeleteScope): Result<MessageDeletion> = result {
        val local = trust.requireActive(crypto.deviceId)
        val message = checkNotNull(repositories.getById(id).getOrThrow())
        val conversation = checkNotNull(repositories.getById(message.conversationId).getOrThrow())
        val group = conversation.type == ConversationType.GROUP
        if (scope == DeleteScope.FOR_EVERYONE) {
            check(local.permissions.sendMessages)
            val authorized = if (group) {
                groupPermission(message.conversationId, crypto.deviceId, message.senderDeviceId)
            } else trust.device(message.senderDeviceId)?.userId == local.userId
            check(authorized)
        }
        val request = Request(id, message.conversationId, message.senderDeviceId, message.envelope)
        // authorizeReference always marks forEveryone, so the flags are reset from the requested
        // scope.
        val deletion = authorizeReference(request, crypto.deviceId, remoteCommand = false)
            .copy(forMe = scope == DeleteScope.FOR_ME, forEveryone = scope == DeleteScope.FOR_EVERYONE)
        val recipients = if (scope == DeleteScope.FOR_EVERYONE) {
            (if (group) groupRecipients(message.conversationId) else {
                conversation.participants.flatMap(Participant::deviceIds)
            }).distinct()
                .filter {
                    // The own device is always excluded; in one-to-one chats the local user's
                    // other devices are excluded too, while groups include them.
                    it != crypto.deviceId &&
                        (group || trust.device(it)?.userId != local.userId) && trust.canReceive(it)
                }
        } else emptyList()
        // A for-everyone deletion with no reachable device fails before anything is stored.
        check(scope != DeleteScope.FOR_EVERYONE || recipients.isNotEmpty())
        val controls = recipients.map { device ->
            val controlId = UUID.randomUUID().toString()
            // Each recipient gets a fresh control id, and group controls never carry the original
            // envelope.
            val body = requestBytes(if (group) request.copy(wire = ByteArray(0)) else request, device, controlId)
            require(body.size <= 65536)
            controlId to PendingDeletionControl(device, id, receipt = false, body = body)
        }
        // Control bodies are wiped after persisting, even if the transaction throws.
        try {
            state.transaction { atomicallyDeleteSecurityState(database, deletion, controls) }
        } finally {
            controls.forEach { it.second.body.fill(0) }
        }
        // Projection runs after the deletion is stored; recover repeats pending projections if
        // this step is interrupted.
        projectDeletion(database, state, crypto, deletion)
        state.transaction { fullSentDeletionSecurityState(database, deletion) }
    }

    fun deliveries(id: MessageId): List<DeletionDelivery> {
        trust.requireActive(crypto.deviceId)
        return state.transaction {
            database.saatvaQueries.selectDeliveriesForDeletion(id.value).executeAsList()
                .map { DeletionDelivery(DeviceId(it.device_id), DeliveryStatus.valueOf(it.status), it.confirmed_at) }
        }
    }

    suspend fun recover(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        for (deletion in state.transaction { pendingDeletions(database) }) {
            projectDeletion(database, state, crypto, deletion)
        }
        var recovered = 0
        for ((controlId, control) in state.transaction { controlList(database) }) {
            // Controls from a device that lost send permission stay pending and are not counted;
            // receipts are still sent.
            if (!control.receipt && !trust.requireActive(crypto.deviceId).permissions.sendMessages) continue
            try {
                val original = state.transaction { originalBytes(database, control) }
                // When the original envelope is still stored it is resubmitted before the control.
                if (!control.receipt && original != null) transport.submit(original)
                val status = transport.submit(channel.seal(control.peer, controlId, control.body))
                // Only DELIVERED marks a control done; any other status leaves it for the next
                // run.
                if (status == RelayStatus.DELIVERED) state.transaction { markDelivered(database, controlId) }
                if (status == RelayStatus.DELIVERED && control.receipt) {
                    crypto.forgetPeerMessage(control.peer, controlId)
                }
                // Counts every submission that did not throw, delivered or not.
                recovered++
            } catch (e: CancellationException) {
                throw e
            } catch (_: EncryptedTransportException) {
            }
        }
        recovered
    }

    private fun receipt(id: String, request: Request, peer: DeviceId, accepted: Boolean) {
        // Name-based UUID from the control id and local device, so reprocessing the same control
        // gives the same receipt id.
        val receiptId = java.util.UUID.nameUUIDFromBytes(
            "delete-result:$id:${crypto.deviceId.value}".encodeToByteArray(),
        ).toString()
        // Field order must match the result branch of receive: kind, three skipped fields, control
        // id, message id, accepted flag.
        val payload = encodeFields {
            writeUTF("saatva-delete-result-v1")
            writeUTF(crypto.deviceId.value)
            writeUTF(peer.value)
            writeUTF(receiptId)
            writeUTF(id)
            writeUTF(request.message.value)
            writeBoolean(accepted)
        }
        state.transaction {
            database.saatvaQueries.insertReceiptControl(
                receiptId,
                peer.value,
                request.message.value,
                payload,
            )
        }
    }

    suspend fun receive(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        var deleted = 0
        for (bytes in transport.receive()) {
            val preview = EncryptedEnvelope.decode(bytes)
            // Envelopes of other channels are left unacknowledged.
            if (preview.channel != EnvelopeChannel.DELETION) continue
            // Already erased for this sender, so it is acknowledged without opening.
            if (crypto.isPeerMessageErased(preview.sender, preview.id)) {
                transport.acknowledge(preview.id)
                continue
            }
            val opened = try {
                channel.open(bytes) { _, payload -> payload }
            } catch (e: MessagingSecurityException) {
                // Storage failures propagate so the envelope stays unacknowledged for a later
                // retry; every other opening failure drops it for good.
                if (e.reason == MessagingFailure.STORAGE_FAILURE) throw e
                transport.acknowledge(preview.id)
                continue
            } catch (_: IllegalArgumentException) {
                transport.acknowledge(preview.id)
                continue
            } catch (_: SecurityException) {
                // If the local device is no longer active this throws and the envelope is left
                // unacknowledged.
                trust.requireActive(crypto.deviceId)
                transport.acknowledge(preview.id)
                continue
            } catch (_: EOFException) {
                transport.acknowledge(preview.id)
                continue
            } catch (_: UTFDataFormatException) {
                transport.acknowledge(preview.id)
                continue
            }
            val (envelope, body) = opened
            try {
                try {
                    val input = DataInputStream(ByteArrayInputStream(body))
                    val kind = input.readUTF(); input.readUTF(); input.readUTF(); input.readUTF()
                    if (kind == "saatva-delete-result-v1") {
                        val original = input.readUTF(); val message = MessageId(input.readUTF()); val accepted = input.readUnsignedByte()
                        // The accepted flag must be exactly 0 or 1 with nothing after it.
                        require(accepted in 0..1 && input.available() == 0)
                        val confirmed = accepted == 1
                        state.transaction { recordDeletionResult(database, original, envelope, message, confirmed) }
                        crypto.forgetPeerMessage(envelope.sender, original)
                        deleted++
                    } else {
                        // A control travels in its own envelope, never under the id of the message it deletes.
                        val request = parse(body); require(envelope.id != request.message.value)
                        try {
                            permitted(trust.device(envelope.sender)?.permissions?.sendMessages == true)
                            val deletion = authorizeReference(request, envelope.sender, remoteCommand = true)
                            state.transaction { recordDeletion(database, deletion) }
                            // For one-to-one deletions of a message not stored here, the original
                            // sender's per-message state is dropped too.
                            if (!deletion.group) {
                                if (repositories.getById(deletion.message).getOrThrow() == null) {
                                    crypto.forgetPeerMessage(deletion.originalSender, deletion.message.value)
                                }
                            }
                            projectDeletion(database, state, crypto, deletion)
                            // The receipt is only stored here; recover sends it later.
                            receipt(envelope.id, request, envelope.sender, accepted = true)
                            deleted++
                        } catch (_: SecurityException) {
                            receipt(envelope.id, request, envelope.sender, accepted = false)
                        } catch (_: IllegalArgumentException) {
                            receipt(envelope.id, request, envelope.sender, accepted = false)
                        }
                    }
                    crypto.forgetPeerMessage(envelope.sender, envelope.id)
                    transport.acknowledge(envelope.id)
                } catch (_: IllegalArgumentException) {
                    crypto.forgetPeerMessage(envelope.sender, envelope.id)
                    transport.acknowledge(envelope.id)
                } catch (_: SecurityException) {
                    trust.requireActive(crypto.deviceId)
                    crypto.forgetPeerMessage(envelope.sender, envelope.id)
                    transport.acknowledge(envelope.id)
                } catch (_: EOFException) {
                    crypto.forgetPeerMessage(envelope.sender, envelope.id)
                    transport.acknowledge(envelope.id)
                } catch (_: UTFDataFormatException) {
                    crypto.forgetPeerMessage(envelope.sender, envelope.id)
                    transport.acknowledge(envelope.id)
                }
            } finally {
                body.fill(0)
            }
        }
        deleted
    }
}
