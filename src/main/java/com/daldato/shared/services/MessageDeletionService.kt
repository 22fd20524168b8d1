/*
 * Records, applies and propagates message deletions, both hidden for this account and for
 * everyone, in direct and group conversations. A local delete call or an incoming control first
 * validates the reference through authorizeReference. It then merges a MessageDeletion into
 * LocalServiceState under a key built from sender, conversation, message and group flag.
 * projectDeletion then erases the message from the crypto layer, the in-memory indexes and the
 * database, in that order. Outgoing controls and receipts wait in the deletion outbox and are sent
 * only by recover, which also re-runs unfinished projections; receive opens DELETION-channel
 * envelopes, applies controls and answers each parsed control with an accepted or rejected
 * receipt. The function classes at the end run inside state.transaction, so each read-check-write
 * on shared state happens as one unit.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.messaging.EncryptedEnvelope
import java.security.MessageDigest
import com.daldato.shared.crypto.MessagingFailure
import com.daldato.shared.crypto.MessagingSecurityException
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.Participant
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EncryptedTransportException
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.RelayStatus
import com.daldato.shared.messaging.readAuthenticatedChatTail
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.UTFDataFormatException
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import com.daldato.shared.domain.DeviceStatus
import kotlin.Pair
import kotlin.Unit
import java.io.DataOutputStream

/**
 * Two deletions share a key only when sender device, conversation, message id and group flag all
 * match. For example, a direct and a group deletion of the same id get separate keys, because the
 * last part is "false" in one and "true" in the other.
 */
internal fun deletionKey(value: MessageDeletion): String =
    "${value.originalSender.value}|${value.conversation.value}|${value.message.value}|${value.group}"

/**
 * Returns the lowercase hex form of the hash of deletionKey, two characters per byte, so its
 * length is twice the hash size.
 */
internal fun deletionEntity(value: MessageDeletion): String = run {
    ContentProtection.hash(deletionKey(value).encodeToByteArray())
        .joinToString("") { "%02x".format(it) }
}

/**
 * Validates a deletion, folds it into any earlier record with the same key, then marks the key for
 * projection. It must run inside a state transaction because it reads and writes state.deletions
 * and state.pendingDeletions. Every require comes before the writes, so a failing one throws
 * IllegalArgumentException with state untouched.
 */
internal fun mergeDeletion(
    state: LocalServiceState,
    value: MessageDeletion,
) {
    // A record must belong to the local account, carry a 32-byte binding hash and set at least one
    // of the two scope flags.
    require(state.account == value.account.value && value.bindingHash.size == 32 && (value.hiddenForAccount || value.forEveryone))
    // The message id must be exactly 36 lowercase hex digits or hyphens. Conversation ids are
    // limited to 1..80 characters, and sender device ids to 1..80 letters, digits, underscores or
    // hyphens.
    require(Regex("[a-f0-9-]{36}").matches(value.message.value))
    require(value.conversation.value.length in 1..80)
    require(value.appliedAt >= 0)
    require(Regex("[A-Za-z0-9_-]{1,80}").matches(value.originalSender.value))
    val key = deletionKey(value)
    val previous = state.deletions[key]
    // A second deletion under the same key must bind the same content hash, compared with
    // MessageDigest.isEqual; otherwise the merge is refused.
    require(previous == null || MessageDigest.isEqual(previous.bindingHash, value.bindingHash))
    // Merging only widens scope and keeps the earliest time. For example, a stored
    // hidden-for-account record at 500 merged with a for-everyone one at 700 ends with both flags
    // set and appliedAt 500.
    state.deletions[key] = value.copy(
        hiddenForAccount = value.hiddenForAccount || previous?.hiddenForAccount == true,
        forEveryone = value.forEveryone || previous?.forEveryone == true,
        appliedAt = minOf(value.appliedAt, previous?.appliedAt ?: value.appliedAt),
    )
    // projectDeletion clears the key once it finishes or finds nothing to apply; until then
    // recover keeps retrying it.
    state.pendingDeletions.add(key)
}

/**
 * Applies a merged deletion to the local copy of the message. It reads the stored record rather
 * than the argument, so the merge must already be committed or checkNotNull fails. If the stored
 * row belongs to another sender or conversation, or a group deletion finds no row, the key is only
 * dropped from pending. A direct deletion with no row skips all erasure and is also dropped.
 */
internal fun projectDeletion(
    database: SaatvaDatabase,
    state: LocalServiceStore,
    crypto: LibSignalMessagingProvider,
    requested: MessageDeletion,
) {
    val deletion = state.transaction { checkNotNull(it.deletions[deletionKey(requested)]) }
    val query = database.saatvaDatabaseQueries
    val message = query.selectMessageById(deletion.message.value).executeAsOneOrNull()
    if (message != null && (message.sender_device_id != deletion.originalSender.value || message.conversation_id != deletion.conversation.value)) {
        state.transaction { it.pendingDeletions.remove(deletionKey(deletion)) }
        return
    }
    if (deletion.group && message == null) { state.transaction { it.pendingDeletions.remove(deletionKey(deletion)) }; return }
    // For direct messages the stored envelope must hash to the binding hash. A mismatch throws
    // before anything is erased and leaves the key pending.
    if (message != null && !deletion.group) require(MessageDigest.isEqual(ContentProtection.hash(message.envelope), deletion.bindingHash))
    message?.let {
        val envelope = EncryptedEnvelope.decode(it.envelope)
        if (deletion.group) {
            // Forget every queued fan-out packet of the group message as well as the stored envelope.
            (state.transaction { state -> state.groupPending[deletion.message.value].orEmpty() } + listOf(it.envelope)).forEach { packet ->
                val item = EncryptedEnvelope.decode(packet)
                // Each packet is forgotten under the device at the other end: the recipient when
                // this device sent it, the sender otherwise.
                crypto.forgetPeerMessage(if (item.sender == crypto.deviceId) item.recipient else item.sender, item.id)
                // Group packets addressed to this device are also remembered as retired under
                // "sender:id".
                if (item.recipient == crypto.deviceId) state.transaction { s -> s.retiredGroupEnvelopes.add("${item.sender.value}:${item.id}") }
            }
            crypto.forgetMessage(deletion.originalSender, deletion.message.value)
        } else {
            // The direct envelope is forgotten with the counterpart device, chosen the same way as
            // for group packets.
            crypto.forgetPeerMessage(if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender, deletion.message.value)
        }
        // In-memory indexes are cleared before the database row. Search entries of other kinds
        // that point at the message are kept.
        state.transaction {
            it.restoredMessages.remove(deletion.message.value)
            it.groupMessages.remove(deletion.message.value)
            it.groupPending.remove(deletion.message.value)
            expireAttachmentReferences(it, deletion.message.value)
            it.search.entries.removeAll { (_, item) ->
                item.source == deletion.message.value && (item.kind == SearchKind.MESSAGE || item.kind == SearchKind.DOCUMENT)
            }
        }
        // Reply references, media and the tombstone change in one database transaction.
        database.transaction {
            query.clearReplyReferences(deletion.message.value)
            query.eraseExpiredMedia(deletion.message.value)
            // The tombstone scope is FOR_ME whenever hiddenForAccount is set, and FOR_EVERYONE
            // only otherwise.
            query.applyMessageTombstone(deletion.appliedAt, if (deletion.hiddenForAccount) DeleteScope.FOR_ME.ordinal.toLong() else DeleteScope.FOR_EVERYONE.ordinal.toLong(), deletion.message.value)
        }
    }
    // Reached only after both transactions succeed; an exception above leaves the key pending for
    // recover.
    state.transaction { it.pendingDeletions.remove(deletionKey(deletion)) }
}

/**
 * Entry point for deleting messages, reporting delivery and exchanging deletion controls with
 * peers. The group callbacks default to denying permission, doing nothing and returning no
 * recipients. Without them, a local group deletion for everyone fails its check, and every remote
 * group control gets a rejected receipt.
 */
class MessageDeletionService(
    private val database: SaatvaDatabase,
    private val repositories: RepositoriesImpl,
    private val state: LocalServiceStore,
    internal val crypto: LibSignalMessagingProvider,
    private val trust: DeviceTrustService,
    privacy: PrivacyService,
    private val transport: EncryptedTransport,
    private val now: () -> Long,
    private val groupPermission: (ConversationId, DeviceId, DeviceId) -> Boolean = { _, _, _ -> false },
    private val ensureGroupContext: suspend (ConversationId, DeviceId, DeviceId) -> Unit = { _, _, _ -> },
    private val groupRecipients: (ConversationId) -> List<DeviceId> = { emptyList() },
) {
    // Every control and receipt is sealed and opened through this channel, which is bound to the
    // DELETION envelope channel.
    private val channel = ServiceChannel(
        crypto,
        transport,
        trust,
        privacy,
        EnvelopeChannel.DELETION,
        false,
        false,
    )
    // Reference to the message being deleted. wire holds the original encrypted envelope for
    // direct messages and is empty for group messages.
    internal data class Request(
        val message: MessageId,
        val conversation: ConversationId,
        val sender: DeviceId,
        val wire: ByteArray,
    )

    private fun permitted(value: Boolean) { if (!value) throw SecurityException("Deletion not authorized") }
    // Control body layout: fixed tag, this device, the peer, the control id, then the message
    // reference and the length-prefixed wire. On opening, the device, peer and control id must
    // equal the envelope's sender, recipient and id, which is why recover seals each body under
    // its control id.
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

    // Decodes a body written by requestBytes; anything malformed raises IllegalArgumentException
    // or an IO exception.
    private fun parse(bytes: ByteArray): Request {
        val input = DataInputStream(ByteArrayInputStream(bytes))
        // The three routing strings are skipped because OpenedDeletionCheck has already matched
        // them against the envelope.
        require(input.readUTF() == "saatva-delete-v1"); repeat(3) { input.readUTF() }
        val message = MessageId(input.readUTF()); require(message.value.matches(Regex("[a-f0-9-]{36}")))
        val conversation = ConversationId(input.readUTF()); require(conversation.value.length in 1..80)
        val sender = DeviceId(input.readUTF()); val size = input.readInt()
        // The declared wire length must be in 0..65000 and fit in the remaining bytes, so a large
        // length cannot force a big allocation. The final check refuses trailing bytes.
        require(size in 0..65000 && size <= input.available()); val wire = ByteArray(size); input.readFully(wire)
        require(input.available() == 0); return Request(message, conversation, sender, wire)
    }

    // Group deletions bind to a hash of message id, conversation and sender rather than to
    // envelope bytes, since group controls carry no envelope.
    private fun groupBinding(request: Request): ByteArray = state.transaction(GroupBindingHash(request))

    // Checks that a request names a real message the local account may delete, and returns an
    // unmerged for-everyone MessageDeletion stamped with now(). actor is the device that issued
    // the request; remoteCommand marks requests received from a peer. Group requests are settled
    // by membership and groupPermission. Direct requests are tied to the original envelope, whose
    // plaintext header is decrypted once and checked, unless a matching deletion is already
    // recorded.
    private suspend fun authorizeReference(
        request: Request,
        actor: DeviceId,
        remoteCommand: Boolean,
    ): MessageDeletion {
        val local = trust.requireActive(crypto.deviceId)
        var conversation = repositories.getById(request.conversation).getOrThrow()
        // An unknown conversation with an empty wire is handed to ensureGroupContext before a
        // single reload.
        if (conversation == null && request.wire.isEmpty()) {
            ensureGroupContext(request.conversation, actor, request.sender)
            conversation = repositories.getById(request.conversation).getOrThrow()
        }
        // When the conversation or message is unknown locally, these checks are skipped and only
        // the later steps apply.
        conversation?.let { require(it.participants.any { user -> user.userId == local.userId }) }
        val message = repositories.getById(request.message).getOrThrow()
        message?.let {
            require(it.conversationId == request.conversation && it.senderDeviceId == request.sender)
        }

        if (conversation?.type == ConversationType.GROUP) {
            // Remote group controls must not carry an envelope. Local group deletions by this
            // device skip groupPermission here; delete checks it itself for the for-everyone
            // scope.
            require(!remoteCommand || request.wire.isEmpty())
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
                hiddenForAccount = false,
                forEveryone = true,
                group = true,
            )
        }
        // From here on the conversation is direct or unknown, so the wire must decode to a chat
        // envelope with the request's id and sender.
        val envelope = EncryptedEnvelope.decode(request.wire)
        require(envelope.channel == EnvelopeChannel.CHAT && envelope.id == request.message.value &&
            envelope.sender == request.sender)
        val sender = (trust.device(envelope.sender) ?: throw SecurityException("Unknown original device")).userId
        val recipient = (trust.device(envelope.recipient) ?: throw SecurityException("Unknown recipient device")).userId
        conversation?.let {
            permitted(it.participants.any { user -> user.userId == sender } &&
                it.participants.any { user -> user.userId == recipient })
        }
        // A remote direct control is accepted only when this account is the recipient and the
        // issuing device belongs to the same user as the original sender.
        if (remoteCommand) permitted(recipient == local.userId)
        if (remoteCommand) permitted(trust.device(actor)?.userId == sender)
        val envelopeHash = ContentProtection.hash(request.wire)
        // If the message is stored locally, its stored envelope must have the same hash as the
        // referenced one.
        message?.let { require(MessageDigest.isEqual(ContentProtection.hash(it.envelope), envelopeHash)) }
        val deletion = MessageDeletion(
            request.message,
            request.conversation,
            local.userId,
            request.sender,
            envelopeHash,
            now(),
            hiddenForAccount = false,
            forEveryone = true,
        )
        // An existing record under the same key skips decryption, as long as it binds the same
        // envelope hash.
        val known = state.transaction(KnownDeletionLookup(deletion))
        if (known != null) {
            require(MessageDigest.isEqual(known.bindingHash, envelopeHash))
            return deletion
        }
        val localDevice = crypto.deviceId
        // Plaintext comes from the sender's own copy when this device wrote the message. Otherwise
        // it comes from opening the envelope as recipient, after pinning the sender's identity
        // from trust, whose device lookup already succeeded above.
        val plain = if (localDevice == envelope.sender) {
            crypto.readSentOnce(envelope.recipient, envelope.id, envelope.ciphertext)
        } else {
            if (localDevice != envelope.recipient) {
                // Neither end of the original envelope: rely on the proof kept when the text was restored.
                val proof = state.transaction(RestoredMessageLookup(request))
                permitted(proof != null && proof.conversation == request.conversation &&
                    proof.sender == request.sender && MessageDigest.isEqual(proof.envelopeHash, envelopeHash))
                return deletion
            }
            crypto.pinPeerIdentity(
                envelope.sender,
                DeviceTrustService.publicIdentity(checkNotNull(trust.device(envelope.sender))),
            )
            crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext)
        }
        // The plaintext header must name the same id, sender, recipient and conversation. The body
        // field, up to 60000 bytes, is zero-filled unread, and the authenticated tail is parsed to
        // finish the check.
        try {
            val input = DataInputStream(ByteArrayInputStream(plain))
            require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value &&
                input.readUTF() == envelope.recipient.value && input.readUTF() == request.conversation.value)
            input.field(60000).fill(0)
            readAuthenticatedChatTail(input)
        } finally {
            // Zeroing in finally clears the decrypted bytes even when a header check throws.
            plain.fill(0)
        }
        return deletion
    }

    // Deletes a stored message for this account only (FOR_ME) or for everyone. Steps: permission
    // checks, authorizeReference, one queued control per remote device, one commit of the record
    // and its controls, then local projection. Nothing is sent here; recover transmits the queued
    // controls.
    suspend fun delete(id: MessageId, scope: DeleteScope): Result<MessageDeletion> = result {
        val local = trust.requireActive(crypto.deviceId)
        val message = checkNotNull(repositories.getById(id).getOrThrow())
        val conversation = checkNotNull(repositories.getById(message.conversationId).getOrThrow())
        val group = conversation.type == ConversationType.GROUP
        if (scope == DeleteScope.FOR_EVERYONE) {
            // For everyone, this device needs send permission plus either group permission or, in
            // direct chats, ownership of the original sender device.
            check(local.permissions.sendMessages)
            val authorized = if (group) {
                groupPermission(message.conversationId, crypto.deviceId, message.senderDeviceId)
            } else trust.device(message.senderDeviceId)?.userId == local.userId
            check(authorized)
        }
        val request = Request(id, message.conversationId, message.senderDeviceId, message.envelope)
        // authorizeReference returns the for-everyone flags; the copy sets exactly one flag to
        // match the requested scope.
        val deletion = authorizeReference(request, crypto.deviceId, remoteCommand = false)
            .copy(hiddenForAccount = scope == DeleteScope.FOR_ME, forEveryone = scope == DeleteScope.FOR_EVERYONE)
        // Only for-everyone deletions notify others. Group recipients come from groupRecipients,
        // direct ones from every participant device. This device, devices of this user in direct
        // chats, and devices trust.canReceive refuses are dropped.
        val recipients = if (scope == DeleteScope.FOR_EVERYONE) {
            (if (group) groupRecipients(message.conversationId) else {
                conversation.participants.flatMap(Participant::deviceIds)
            }).distinct()
                .filter {
                    it != crypto.deviceId &&
                        (group || trust.device(it)?.userId != local.userId) && trust.canReceive(it)
                }
        } else emptyList()
        // A for-everyone deletion with nobody left to notify fails before anything is stored.
        check(scope != DeleteScope.FOR_EVERYONE || recipients.isNotEmpty())
        val controls = recipients.map { device ->
            val controlId = UUID.randomUUID().toString()
            // Each device gets its own random control id. Group controls drop the wire, matching
            // the empty-wire rule authorizeReference enforces for remote group requests.
            val body = requestBytes(if (group) request.copy(wire = ByteArray(0)) else request, device, controlId)
            // Bodies over 65536 bytes are refused, the same limit OpenedDeletionCheck applies on
            // the receiving side.
            require(body.size <= 65536)
            controlId to PendingDeletionControl(device, id, receipt = false, body = body)
        }
        try {
            state.transaction(DeletionCommit(this, deletion, controls))
        } finally {
            controls.forEach { it.second.body.fill(0) }
        }
        // Runs after the commit because projectDeletion reads the merged record from state.
        projectDeletion(database, state, crypto, deletion)
        // Returns the stored record. It can differ from the built one when an earlier deletion
        // under the same key widened its flags or had an earlier appliedAt.
        state.transaction(RequiredDeletionLookup(deletion))
    }

    // Reports one aggregated phase for each peer that was sent a control for this message.
    fun deliveries(id: MessageId): List<DeletionDelivery> {
        trust.requireActive(crypto.deviceId)
        return state.transaction(DeliveryStatusLookup(id))
    }

    // Retries unfinished work: first up to 100 pending projections, then up to 100 outbox entries
    // that are neither APPLIED nor REJECTED. Returns how many entries were submitted without a
    // transport exception, whatever the relay status. An entry whose submit fails stays in the
    // outbox for the next call.
    suspend fun recover(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        for (deletion in state.transaction(PendingDeletionsSelector)) {
            projectDeletion(database, state, crypto, deletion)
        }
        var recovered = 0
        for ((controlId, control) in state.transaction(PendingControlsSelector)) {
            // Controls are held back while this device lacks send permission, but receipts still
            // go out.
            if (!control.receipt && !trust.requireActive(crypto.deviceId).permissions.sendMessages) continue
            try {
                val original = state.transaction(OriginalPacketFinder(control, this))
                // For a control, the queued group packet this device addressed to the same peer,
                // if any, is resubmitted before the control itself.
                if (!control.receipt && original != null) transport.submit(original)
                // The control id becomes the envelope id, matching the routing fields written into
                // the body.
                val status = transport.submit(channel.seal(control.peer, controlId, control.body))
                // Only DELIVERED advances state: controls move to DELIVERED and keep their body,
                // while receipts become APPLIED with an empty body and their sealing record is
                // forgotten.
                if (status == RelayStatus.DELIVERED) state.transaction(DeliveryRecovery(controlId))
                if (status == RelayStatus.DELIVERED && control.receipt) {
                    crypto.forgetPeerMessage(control.peer, controlId)
                }
                recovered++
            } catch (e: CancellationException) {
                throw e
            } catch (_: EncryptedTransportException) {
            }
        }
        recovered
    }

    // Queues the answer to a received control in the outbox; recover sends it later.
    private fun receipt(id: String, request: Request, peer: DeviceId, accepted: Boolean) {
        // The receipt id is a name-based UUID of the control id and this device. A control that
        // arrives twice therefore maps to the same receipt, which ReceiptRecorder stores once.
        val receiptId = java.util.UUID.nameUUIDFromBytes(
            "delete-result:$id:${crypto.deviceId.value}".encodeToByteArray(),
        ).toString()
        // Layout: result tag, this device, the peer, the receipt id (the envelope id once sealed),
        // then the answered control id, the message id and one boolean byte.
        val payload = encodeFields {
            writeUTF("saatva-delete-result-v1")
            writeUTF(crypto.deviceId.value)
            writeUTF(peer.value)
            writeUTF(receiptId)
            writeUTF(id)
            writeUTF(request.message.value)
            writeBoolean(accepted)
        }
        state.transaction(ReceiptRecorder(receiptId, peer, request, payload))
    }

    // Drains the transport and handles only DELETION-channel envelopes; others are left
    // unacknowledged. Handled envelopes are acknowledged, except when a storage failure is
    // rethrown or requireActive throws, which ends the loop with the envelope still on the
    // transport. Returns the number of receipts applied plus controls accepted.
    suspend fun receive(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        var deleted = 0
        for (bytes in transport.receive()) {
            val preview = EncryptedEnvelope.decode(bytes)
            if (preview.channel != EnvelopeChannel.DELETION) continue
            // An envelope whose sender and id were already forgotten is acknowledged without
            // opening, so a repeat of a processed control or receipt is dropped.
            if (crypto.isPeerMessageErased(preview.sender, preview.id)) {
                transport.acknowledge(preview.id)
                continue
            }
            val opened = try {
                // Opening also runs OpenedDeletionCheck on the plaintext. Any failure listed
                // below, except a storage failure, drops the envelope.
                channel.open(bytes, OpenedDeletionCheck)
            } catch (e: MessagingSecurityException) {
                if (e.reason == MessagingFailure.STORAGE_FAILURE) throw e
                transport.acknowledge(preview.id)
                continue
            } catch (_: IllegalArgumentException) {
                transport.acknowledge(preview.id)
                continue
            } catch (_: SecurityException) {
                // requireActive runs before acknowledging, so if this device is no longer active
                // the loop ends and the envelope is not discarded.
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
                    // The tag and routing fields were verified while opening; only the tag is
                    // needed here.
                    val kind = input.readUTF(); input.readUTF(); input.readUTF(); input.readUTF()
                    if (kind == "saatva-delete-result-v1") {
                        // Receipt fields: the control id it answers, the message id, and an
                        // accepted byte that must be 0 or 1 with nothing after it.
                        val original = input.readUTF(); val message = MessageId(input.readUTF()); val accepted = input.readUnsignedByte()
                        require(accepted in 0..1 && input.available() == 0)
                        val confirmed = accepted == 1
                        // The outbox entry must be this device's control, to the same peer, for
                        // the same message. Anything else throws IllegalArgumentException, and the
                        // envelope is dropped uncounted.
                        state.transaction(DeletionReceiptUpdate(original, envelope, message, confirmed))
                        // Forgets the sealing record of the control this receipt answers.
                        crypto.forgetPeerMessage(envelope.sender, original)
                        deleted++
                    } else {
                        // A control travels in its own envelope, never under the id of the message it deletes.
                        val request = parse(body); require(envelope.id != request.message.value)
                        try {
                            // A failed authorization or bad reference still gets a rejected
                            // receipt. Bodies that parse itself rejects get no receipt at all.
                            permitted(trust.device(envelope.sender)?.permissions?.sendMessages == true)
                            val deletion = authorizeReference(request, envelope.sender, remoteCommand = true)
                            state.transaction(DeletionMerge(deletion))
                            // For a direct message with no stored row, projectDeletion erases
                            // nothing, so the original is forgotten with its sender here instead.
                            if (!deletion.group) {
                                if (repositories.getById(deletion.message).getOrThrow() == null) {
                                    crypto.forgetPeerMessage(deletion.originalSender, deletion.message.value)
                                }
                            }
                            // Runs after the merge commits. Exceptions other than the two caught
                            // kinds propagate out of receive with the envelope unacknowledged.
                            projectDeletion(database, state, crypto, deletion)
                            receipt(envelope.id, request, envelope.sender, accepted = true)
                            deleted++
                        } catch (_: SecurityException) {
                            receipt(envelope.id, request, envelope.sender, accepted = false)
                        } catch (_: IllegalArgumentException) {
                            receipt(envelope.id, request, envelope.sender, accepted = false)
                        }
                    }
                    // The envelope is forgotten before it is acknowledged, so the erased check
                    // above catches a repeat.
                    crypto.forgetPeerMessage(envelope.sender, envelope.id)
                    transport.acknowledge(envelope.id)
                } catch (_: IllegalArgumentException) {
                    // Malformed or unauthorized bodies are still forgotten and acknowledged so
                    // they are not offered again.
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
                // The decrypted body is zeroed on every path.
                body.fill(0)
            }
        }
        deleted
    }
}

/**
 * Stores a locally started deletion and its outgoing controls in one state transaction. Rechecking
 * inside the transaction that this device is ACTIVE means a deactivation after delete's first
 * check stops both writes.
 */
internal class DeletionCommit(
    val service: MessageDeletionService,
    val record: MessageDeletion,
    val controls: List<Pair<String, PendingDeletionControl>>,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val device = s.devices[service.crypto.deviceId.value]
        check(device?.status == DeviceStatus.ACTIVE)
        mergeDeletion(s, record)
        // Controls are keyed by control id, the same id used as the envelope id and echoed back in
        // receipts.
        for ((id, control) in controls) s.deletionOutbox[id] = control
    }
}

/**
 * Transaction wrapper that merges a deletion received from a peer.
 */
internal class DeletionMerge(
    val record: MessageDeletion,
) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) = mergeDeletion(state, record)
}

/**
 * Applies a receipt to the outbox entry of the control it answers, recording the peer's verdict
 * and dropping the stored body.
 */
internal class DeletionReceiptUpdate(
    val requestId: String,
    val envelope: EncryptedEnvelope,
    val target: MessageId,
    val applied: Boolean,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val control = s.deletionOutbox[requestId] ?: throw IllegalArgumentException("Unknown deletion request")
        // Only a non-receipt control sent to the receipt's sender, for the same message,
        // qualifies.
        require(!control.receipt && control.peer == envelope.sender && control.message == target)
        s.deletionOutbox[requestId] =
            control.copy(
                body = byteArrayOf(),
                phase = if (applied) DeletionDelivery.APPLIED else DeletionDelivery.REJECTED,
            )
    }
}

/**
 * Marks an outbox entry once the relay reports it delivered. Entries already APPLIED or REJECTED
 * are left alone, so a late relay report cannot overwrite a receipt's verdict. A DELIVERED control
 * is still picked by PendingControlsSelector and resent on each recover until a receipt arrives,
 * which is why its body is kept; a receipt needs no answer and is finished outright.
 */
internal class DeliveryRecovery(
    val id: String,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val control = checkNotNull(s.deletionOutbox[id])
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

/**
 * Example: a peer whose controls are DELIVERED and REJECTED reports DELIVERED, and one with only
 * REJECTED reports REJECTED. Peers never sent a control are absent, and the list holds one phase
 * per peer with no peer ids.
 */
internal class DeliveryStatusLookup(private val id: MessageId) : (LocalServiceState) -> List<DeletionDelivery> {
    override fun invoke(state: LocalServiceState): List<DeletionDelivery> {
        val controls = state.deletionOutbox.values
            .filter { control -> !control.receipt && control.message == id }
            .groupBy { control -> control.peer }
        // Per peer, the first phase present in APPLIED, QUEUED, DELIVERED order wins; otherwise REJECTED.
        return controls.values.map { peerControls ->
            when {
                peerControls.any { control -> control.phase == DeletionDelivery.APPLIED } -> DeletionDelivery.APPLIED
                peerControls.any { control -> control.phase == DeletionDelivery.QUEUED } -> DeletionDelivery.QUEUED
                peerControls.any { control -> control.phase == DeletionDelivery.DELIVERED } -> DeletionDelivery.DELIVERED
                else -> DeletionDelivery.REJECTED
            }
        }
    }
}

/**
 * Looks up the stored deletion under the same key, without merging.
 */
internal class KnownDeletionLookup(val record: MessageDeletion) : (LocalServiceState) -> MessageDeletion? {
    override fun invoke(state: LocalServiceState): MessageDeletion? = state.deletions[deletionKey(record)]
}

/**
 * Same lookup, but the record must exist; used right after a commit.
 */
internal class RequiredDeletionLookup(val record: MessageDeletion) : (LocalServiceState) -> MessageDeletion {
    override fun invoke(state: LocalServiceState): MessageDeletion = checkNotNull(state.deletions[deletionKey(record)])
}

/**
 * Returns the proof stored when the message text was restored, keyed by message id alone; the
 * caller compares conversation, sender and hash.
 */
internal class RestoredMessageLookup(val request: MessageDeletionService.Request) : (LocalServiceState) -> RestoredMessageText? {
    override fun invoke(state: LocalServiceState): RestoredMessageText? = state.restoredMessages[request.message.value]
}

/**
 * Stores a receipt under its deterministic id unless one is already there, so a repeated control
 * never resets an existing receipt's phase.
 */
internal class ReceiptRecorder(
    val key: String,
    val peer: DeviceId,
    val request: MessageDeletionService.Request,
    val body: ByteArray,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        if (key !in s.deletionOutbox) s.deletionOutbox[key] = PendingDeletionControl(peer = peer, message = request.message, receipt = true, body = body)
    }
}

/**
 * Picks at most 100 outbox entries, in map order, that still need sending. These include both
 * controls and receipts, among them controls already DELIVERED that still await a receipt.
 */
private object PendingControlsSelector : (LocalServiceState) -> List<Pair<String, PendingDeletionControl>> {
    override fun invoke(state: LocalServiceState): List<Pair<String, PendingDeletionControl>> =
        state.deletionOutbox.entries.filterNot {
            it.value.phase in setOf(DeletionDelivery.APPLIED, DeletionDelivery.REJECTED)
        }.take(100).map { it.key to it.value }
}

/**
 * Takes the first 100 pending keys. Keys with no stored record are skipped here but stay pending.
 */
private object PendingDeletionsSelector : (LocalServiceState) -> List<MessageDeletion> {
    override fun invoke(s: LocalServiceState) = s.pendingDeletions.take(100).mapNotNull { s.deletions[it] }
}

/**
 * Finds the first queued group packet of the control's message that this device sent to the
 * control's peer, or returns null.
 */
private class OriginalPacketFinder(
    private val control: PendingDeletionControl,
    private val service: MessageDeletionService,
) : (LocalServiceState) -> ByteArray? {
    override fun invoke(s: LocalServiceState) = s.groupPending[control.message.value].orEmpty().firstNotNullOfOrNull { packet ->
        val envelope = EncryptedEnvelope.decode(packet)
        envelope.takeIf {
            it.sender == service.crypto.deviceId && it.recipient == control.peer
        }?.let { packet }
    }
}

/**
 * Runs on every opened deletion-channel plaintext before receive parses it. The body must be at
 * most 65536 bytes, start with a known tag, and have its three routing strings equal the
 * envelope's sender, recipient and id. requestBytes and receipt both write this device, the peer
 * and the id in that order, so a body sealed under a different envelope or for another device
 * fails here.
 */
internal object OpenedDeletionCheck : (ByteArray, EncryptedEnvelope) -> Unit {
    override fun invoke(
        bytes: ByteArray,
        e: EncryptedEnvelope,
    ) {
        require(bytes.size <= 65536)
        val input = DataInputStream(ByteArrayInputStream(bytes))
        require(input.readUTF() in setOf("saatva-delete-v1", "saatva-delete-result-v1"))
        require(
            input.readUTF() == e.sender.value &&
                input.readUTF() == e.recipient.value &&
                input.readUTF() == e.id,
        )
    }
}

/**
 * Computes a group deletion's binding hash. If this device stored the group message, its group and
 * sender must first match the request.
 */
internal class GroupBindingHash(val request: MessageDeletionService.Request) : (LocalServiceState) -> ByteArray {
    override fun invoke(s: LocalServiceState): ByteArray {
        val message = s.groupMessages[request.message.value]
        if (message != null) require(message.group == request.conversation.value && message.sender == request.sender)
        return ContentProtection.hash(encodeFields(EncodedRequestFields(request)))
    }
}

/**
 * Writes only message id, conversation and sender, so the binding never depends on the empty wire
 * of group requests.
 */
internal class EncodedRequestFields(val request: MessageDeletionService.Request) : (DataOutputStream) -> Unit {
    override fun invoke(thisEncodeFields: DataOutputStream) {
        thisEncodeFields.writeUTF(request.message.value)
        thisEncodeFields.writeUTF(request.conversation.value)
        thisEncodeFields.writeUTF(request.sender.value)
    }
}
