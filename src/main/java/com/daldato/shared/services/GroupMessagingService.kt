/*
 * Keeps signed group membership snapshots and end-to-end encrypted group messages for one device.
 * Each membership read goes through current(), which checks the snapshot's signature, owner,
 * identities and revision chain before any create, change, send, receive or delete uses it.
 * Membership changes build a new snapshot with a fresh epoch, sign it, commit it to the directory
 * and mirror it into the conversation repository. Sending seals the message once with a sender
 * key, then wraps the packet per member device. Receiving reverses this and stores messages and
 * reactions in local state. Local state changes run as small function objects inside
 * state.transaction.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.MessagingFailure
import com.daldato.shared.crypto.MessagingSecurityException
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.GroupSystemEvent
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.RelayStatus
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlin.math.max
import kotlinx.serialization.decodeFromString
import com.daldato.shared.domain.MessageDeletion

/**
 * Coordinates the directory, crypto provider, transport and local state; now() is read as epoch
 * milliseconds wherever it is turned into an Instant.
 */
class GroupMessagingService(
    internal val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    internal val trust: DeviceTrustService,
    privacy: PrivacyService,
    private val state: LocalServiceStore,
    internal val directory: GroupDirectory,
    private val repositories: RepositoriesImpl,
    internal val now: () -> Long,
    private val expiry: MessageExpiryService,
) {
    private val channel = ServiceChannel(crypto, transport, trust, privacy, EnvelopeChannel.GROUP, false)

    // Loads the group from the directory and checks its signature, owner and local identity before use.
    private fun current(id: String): GroupSnapshot {
        // This device must still be active before any group data is trusted.
        trust.requireActive(crypto.deviceId)
        // A group recorded as lost in local state is refused even if the directory still serves
        // it.
        require(state.transaction(CurrentMembershipCheck(id))) {
            "Group membership unavailable"
        }
        val g = checkNotNull(directory.get(id)) {
            "Group unavailable"
        }
        // The member count must be 1 to 64, and every member must have exactly one pinned identity
        // key, with no extra keys.
        require(g.id == id && g.revision >= 1 && g.members.size in 1..64 && g.identities.keys == g.members.keys)
        require(g.members[g.owner] == ParticipantRole.ADMIN)
        // For revision 1 there is no earlier snapshot, so an unknown signer makes signerIdentity
        // fail on checkNotNull.
        val signerIdentity = signerIdentity(g.signer, if (g.revision > 1) directory.atRevision(id, g.revision - 1) else null)
        // The signature covers the JSON of the snapshot with an empty signature field, which is
        // the same form changeMembers and edit sign.
        require(g.signature.size <= 128 && IdentityKey(signerIdentity).publicKey.verifySignature(serviceJson.encodeToString(GroupSnapshot.serializer(), g.copy(signature = ByteArray(0))).encodeToByteArray(), g.signature))
        // If the snapshot pins a key for its own signer, that key must be the one used to verify;
        // a signer absent from identities passes this line.
        require(g.identities[g.signer]?.contentEquals(signerIdentity) != false)
        // An owner this device does not know yet, as when an admin adds a contact of their own, is
        // taken with the key the signer pinned; a known owner's pinned key must be the trusted one.
        require(g.identities[g.owner]?.contentEquals(trust.device(g.owner)?.let(DeviceTrustService::publicIdentity) ?: g.identities[g.owner]) == true)
        // A device removed from the group fails here, and so does every later operation that calls
        // current().
        require(crypto.deviceId in g.members) {
            "Not a group member"
        }
        // The snapshot must pin this device's real identity key, so a snapshot naming this device
        // with another key is refused.
        require(g.identities[crypto.deviceId]?.contentEquals(crypto.identityPublicKey()) == true)
        // Storing the view checks that the revision does not go back and that every skipped
        // revision forms a valid chain.
        state.transaction(ValidateAndStoreGroupView(id, g, this))
        return g
    }

    // A signer this device does not know yet, such as a member who joined and left while it was
    // away, is taken with the key the revision [before] pinned for it, as the directory checks it.
    internal fun signerIdentity(signer: DeviceId, before: GroupSnapshot?): ByteArray =
        trust.device(signer)?.let(DeviceTrustService::publicIdentity) ?: checkNotNull(before?.identities?.get(signer))

    // A new revision must keep the owner unless the owner's account signed it; non-admins may only drop their own account's devices.
    internal fun requireEvolution(old: GroupSnapshot, new: GroupSnapshot) {
        // The owner may change only one revision ahead, and only when the old owner or another
        // device of the old owner's account signs it.
        require(new.owner == old.owner || (new.revision == old.revision + 1 && (new.signer == old.owner || (old.accounts[old.owner] != null && old.accounts[new.signer] == old.accounts[old.owner])))) { "Group owner changed" }
        // Two snapshots with the same revision must serialize to identical bytes, so a second,
        // different snapshot at one revision is rejected.
        if (new.revision == old.revision) require(MessageDigest.isEqual(serviceJson.encodeToString(GroupSnapshot.serializer(), new).encodeToByteArray(), serviceJson.encodeToString(GroupSnapshot.serializer(), old).encodeToByteArray())) { "Membership equivocation" }
        else {
            // Each new revision must be exactly one higher and carry a new epoch, so sender keys
            // from the old epoch cannot be reused.
            require(new.revision == old.revision + 1 && new.epoch != old.epoch) { "Membership epoch not rotated" }
            val signerAccount = old.accounts[new.signer]
            // Example: old members {A1 admin, B1, B2}, where B1 and B2 share one account. If B1
            // signs, the remainder is {A1}. If the signer has no account entry, only the signer
            // itself is dropped.
            val remainder = old.members.filterKeys { if (signerAccount == null) it != new.signer else old.accounts[it] != signerAccount }
            // A non-admin signer may only publish that exact remainder, which is a leave. Admins
            // may publish any member set.
            require(old.members[new.signer] == ParticipantRole.ADMIN || new.members == remainder) { "Unproven membership transition" }
        }
    }

    /**
     * Returns the new group id. Every other device must pass channel.authorize and be known to the
     * trust service.
     */
    suspend fun create(
        title: String,
        members: Map<DeviceId, ParticipantRole>,
        announcementOnly: Boolean = false,
    ): Result<String> = result {
        // A deactivated device cannot create groups.
        trust.requireActive(crypto.deviceId)
        val all = members + (crypto.deviceId to ParticipantRole.ADMIN)
        // Devices of the creator's own account become admins as well.
        val promoted = all.mapValues { (d, r) ->
            if (trust.device(d)?.userId == trust.device(crypto.deviceId)?.userId) ParticipantRole.ADMIN
            else r
        }
        val ids =
            promoted.keys.associateWith {
                if (it == crypto.deviceId) {
                    crypto.identityPublicKey()
                } else {
                    // Each peer is authorized before its key is pinned. Its pinned identity is
                    // taken from the trust service, never from the caller.
                    channel.authorize(it)
                    DeviceTrustService.publicIdentity(checkNotNull(trust.device(it)))
                }
            }
        // checkNotNull makes creation fail if any member device, including this one, is unknown to
        // the trust service.
        val users = promoted.keys.associateWith { checkNotNull(trust.device(it)).userId }
        val initial =
            GroupSnapshot(
                id = UUID.randomUUID().toString(),
                title = title.trim(),
                owner = crypto.deviceId,
                members = promoted,
                identities = ids,
                revision = 1,
                epoch = UUID.randomUUID().toString(),
                signer = crypto.deviceId,
                announcementOnly = announcementOnly,
                accounts = users,
                events =
                    listOf(
                        GroupSystemEvent(
                            id = UUID.randomUUID().toString(),
                            revision = 1,
                            actor = users.getValue(crypto.deviceId),
                            kind = GroupEventKind.CREATED,
                            subjects = users.values.distinct(),
                            at = now(),
                        ),
                    ),
            )
        // Hex fingerprint over the title and the sorted member roles.
        val key = ContentProtection.hash(serviceJson.encodeToString(ListSerializer(String.serializer()), listOf(initial.title, promoted.entries.sortedBy { it.key.value }.joinToString { (d, r) -> "${d.value}:$r" })).encodeToByteArray()).joinToString("") { "%02x".format(it.toInt() and 0xff) }
        // getOrPut keys the pending creation by the fingerprint. A retry with the same title and
        // members after an interrupted attempt gets back the snapshot signed the first time, with
        // its original random id, instead of a second group.
        val signed = state.transaction(SignedGroupSnapshot(key, initial, this))
        directory.commit(signed)
        project(current(signed.id))
        // The pending entry is cleared only after commit and projection succeed, so a failure
        // before this point leaves it for the retry.
        state.transaction(RemovePendingCreation(key))
        signed.id
    }

    /**
     * Replaces the whole member map. An empty map closes the group.
     */
    suspend fun changeMembers(id: String, members: Map<DeviceId, ParticipantRole>): Result<Unit> = result {
        // The directory is refreshed first so the change is built on the latest revision.
        directory.refresh(id)
        val old = current(id)
        val userId = checkNotNull(trust.device(crypto.deviceId)).userId
        // sessions holds this account's own devices in the old group. previous is the old member
        // map without them.
        val sessions = old.members.keys.filter { trust.device(it)?.userId == userId }.toSet()
        val previous = old.members.filterKeys { it !in sessions }
        val profile =
            members == previous
        // A non-admin may only submit previous, which removes exactly its own account's devices.
        // This is the case requireEvolution accepts from non-admins.
        require(old.members[crypto.deviceId] == ParticipantRole.ADMIN || profile)
        // Keys already pinned in the old snapshot are kept. Only newly added devices are
        // authorized and read from the trust service.
        val ids = members.keys.associateWith { d ->
            old.identities[d] ?: run {
                channel.authorize(d)
                DeviceTrustService.publicIdentity(checkNotNull(trust.device(d)))
            }
        }
        // If the owner is dropped, the first ADMIN entry in iteration order of members becomes
        // owner. With no admin left the call fails, and an empty map keeps the old owner.
        val owner =
            if (old.owner in members || members.isEmpty()) {
                old.owner
            } else {
                members.entries.firstOrNull { it.value == ParticipantRole.ADMIN }?.key
                    ?: error("Choose another admin before leaving")
            }
        val actorUser = userId
        // Each change gets a fresh epoch, which gives a new distribution id for every sender.
        var next =
            old.copy(
                owner = owner,
                members = members,
                identities = ids,
                revision = Math.addExact(old.revision, 1),
                epoch = UUID.randomUUID().toString(),
                signer = crypto.deviceId,
                signature = ByteArray(0),
                accounts = members.mapValues { checkNotNull(trust.device(it.key)).userId },
                closed = members.isEmpty(),
            )
        // affected lists the accounts of devices whose role was added, removed or changed.
        val affected =
            (old.members.keys + members.keys).filter { old.members[it] != members[it] }.mapNotNull { trust.device(it)?.userId }.distinct()
        val beforeUsers = old.members.keys.mapNotNull { trust.device(it)?.userId }.toSet()
        val afterUsers = members.keys.mapNotNull { trust.device(it)?.userId }.toSet()
        // Order matters: a self-leave is LEFT before any other test. Example: before {u1,u2},
        // after {u1,u2,u3} gives MEMBER_ADDED with subjects [u3].
        val kind =
            when {
                profile -> GroupEventKind.LEFT
                old.members == members -> GroupEventKind.DEVICES_CHANGED
                old.members.keys == members.keys -> GroupEventKind.ROLES_CHANGED
                beforeUsers == afterUsers -> GroupEventKind.DEVICES_CHANGED
                afterUsers.containsAll(beforeUsers) -> GroupEventKind.MEMBER_ADDED
                beforeUsers.containsAll(afterUsers) -> GroupEventKind.MEMBER_REMOVED
                else -> GroupEventKind.MEMBERS_CHANGED
            }
        val visibleUsers =
            when (kind) {
                GroupEventKind.MEMBER_ADDED -> (afterUsers - beforeUsers).toList()
                GroupEventKind.MEMBER_REMOVED -> (beforeUsers - afterUsers).toList()
                GroupEventKind.LEFT -> listOf(actorUser)
                else -> affected
            }
        // The event log keeps at most the 200 most recent events.
        next =
            next.copy(
                events =
                    (old.events + GroupSystemEvent(
                        id = UUID.randomUUID().toString(),
                        revision = next.revision,
                        actor = actorUser,
                        kind = kind,
                        subjects = visibleUsers,
                        at = now(),
                    )).takeLast(200),
            )
        // The signature covers the JSON of next while its signature field is still empty, which is
        // the form current() verifies.
        val signed = next.copy(signature = crypto.signLifecycleStatement(serviceJson.encodeToString(GroupSnapshot.serializer(), next).encodeToByteArray()))
        directory.commit(signed)
        // After the commit, this device's sender key for the old epoch is erased.
        crypto.eraseGroup(distribution(old, crypto.deviceId))
        // Unsent wires from the old epoch are dropped, since retry refuses them once the epoch
        // changes.
        state.transaction(RemovePendingForEpoch(id, old))
        // The signed view is stored directly rather than through current(), which would fail when
        // this device has just left.
        state.transaction(StoreGroupView(id, signed))
        project(signed)
    }

    /**
     * Removes every device of this device's account. changeMembers treats this as LEFT, which a
     * non-admin may do.
     */
    suspend fun leave(id: String): Result<Unit> =
        result {
            directory.refresh(id)
            val old = current(id)
            val userId = checkNotNull(trust.device(crypto.deviceId)).userId
            changeMembers(id, old.members.filterKeys { trust.device(it)?.userId != userId }).getOrThrow()
        }

    /**
     * Only admins may edit. A null argument keeps the existing value.
     */
    suspend fun edit(
        id: String,
        title: String? = null,
        avatarMessage: String? = null,
    ): Result<Unit> =
        result {
            directory.refresh(id)
            val old = current(id)
            require(old.members[crypto.deviceId] == ParticipantRole.ADMIN)
            // If nothing would change, the call returns without a new revision or signature.
            if ((title == null || title.trim() == old.title) && (avatarMessage == null || avatarMessage == old.avatarMessage)) return@result
            var next = old.copy(title = title?.trim() ?: old.title, revision = Math.addExact(old.revision, 1), epoch = UUID.randomUUID().toString(), signer = crypto.deviceId, signature = ByteArray(0), avatarMessage = avatarMessage ?: old.avatarMessage)
            next =
                next.copy(
                    events =
                        (old.events + GroupSystemEvent(
                            id = UUID.randomUUID().toString(),
                            revision = next.revision,
                            actor = checkNotNull(trust.device(crypto.deviceId)).userId,
                            kind = if (title != null && title.trim() != old.title) GroupEventKind.RENAMED else GroupEventKind.PHOTO_CHANGED,
                            subjects = emptyList(),
                            at = now(),
                            title = title?.trim(),
                        )).takeLast(200),
                )
            val signed = next.copy(signature = crypto.signLifecycleStatement(serviceJson.encodeToString(GroupSnapshot.serializer(), next).encodeToByteArray()))
            directory.commit(signed)
            // The epoch rotates here as in changeMembers, so the old sender key is erased as well.
            crypto.eraseGroup(distribution(old, crypto.deviceId))
            project(current(id))
        }

    suspend fun refresh(id: String): Result<GroupSnapshot> =
        result {
            directory.refresh(id)
            current(id).also { project(it) }
        }

    /**
     * Reads the stored view without checking it again. Fails if no view is stored.
     */
    internal fun cached(id: String): GroupSnapshot = checkNotNull(state.transaction(CachedGroupLookup(id)))

    suspend fun membership(id: String): Result<GroupSnapshot> = result { current(id) }

    /**
     * True only if every check in current() passes right now.
     */
    internal fun readMembershipLocally(id: String): Boolean = runCatching { current(id) }.isSuccess

    /**
     * Returns false on any failure instead of throwing.
     */
    internal fun mayDelete(
        group: ConversationId,
        actor: DeviceId,
        original: DeviceId,
    ): Boolean =
        runCatching {
            val current = current(group.value)
            // The actor's key pinned in the group must equal its key in the trust service now.
            require(current.identities[actor]?.contentEquals(DeviceTrustService.publicIdentity(checkNotNull(trust.device(actor)))) == true)
            if (actor !in current.members) return@runCatching false
            // Admins may delete any message. Other members may delete only messages sent by a
            // device of their own account.
            current.members[actor] == ParticipantRole.ADMIN || checkNotNull(trust.device(actor)).userId == trust.device(original)?.userId
        }.getOrDefault(false)

    internal suspend fun ensureDeletionContext(
        id: ConversationId,
        actor: DeviceId,
        original: DeviceId,
    ) {
        if (!mayDelete(id, actor, original)) throw SecurityException("Group deletion not authorized")
        project(current(id.value))
    }

    internal fun deletionRecipients(id: ConversationId): List<DeviceId> {
        val current = current(id.value)
        // Includes this device, since it is a member.
        return current.members.keys.toList()
    }

    // Mirrors the group snapshot into the local conversation store.
    private suspend fun project(g: GroupSnapshot) {
        val instant = Instant.fromEpochMilliseconds(now())
        val existing = repositories.getById(ConversationId(g.id)).getOrThrow()
        // Devices are grouped by user id into one participant each. A participant is ADMIN if any
        // of its devices is an admin.
        val participants = g.members.entries.groupBy({ checkNotNull(trust.device(it.key)).userId }, { it.key }).map { (user, devices) -> Participant(user, devices, if (devices.any { g.members[it] == ParticipantRole.ADMIN }) ParticipantRole.ADMIN else ParticipantRole.MEMBER, instant, null) }
        val conversation =
            Conversation(
                conversationId = ConversationId(g.id),
                type = ConversationType.GROUP,
                title = g.title,
                null,
                createdAt = existing?.createdAt ?: instant,
                updatedAt = instant,
                createdBy = g.owner,
                participants = participants,
                settings = existing?.settings ?: ConversationSettings(),
                lastMessageId = existing?.lastMessageId,
                unreadCount = existing?.unreadCount ?: 0,
                pinned = existing?.pinned ?: false,
                archived = crypto.deviceId !in g.members || existing?.archived ?: false,
                draft = existing?.draft,
            )
        // Insert on first sight, update afterwards, while keeping local fields such as draft,
        // pinned and unread count.
        if (existing == null) repositories.insert(conversation).getOrThrow() else repositories.update(conversation).getOrThrow()
    }

    /**
     * Returns the message id. The caller may pass an id, and reusing an id with identical content
     * turns the call into a resend.
     */
    suspend fun send(
        group: String,
        text: String,
        id: String = UUID.randomUUID().toString(),
        replyTo: String? = null,
        mentions: Set<DeviceId> = emptySet(),
        kind: GroupContentKind = GroupContentKind.TEXT,
    ): Result<String> =
        result {
            directory.refresh(group)
            val g = current(group)
            // Text must be 1 to 16,000 bytes as UTF-8, and every mentioned device must be a
            // current member.
            require(text.encodeToByteArray().size in 1..16_000 && mentions.all { it in g.members })
            require(kind != GroupContentKind.AVATAR || g.members[crypto.deviceId] == ParticipantRole.ADMIN)
            // In announcement-only groups only admins may send, including reactions.
            require(!g.announcementOnly || g.members[crypto.deviceId] == ParticipantRole.ADMIN)
            // An already prepared message with the same id is only resent, never re-encrypted.
            state.transaction(SendPreviousLookup(id))?.let {
                // Every field must match the stored message. The same id with different content
                // fails.
                require(it.sender == crypto.deviceId && it.group == group && it.text == text && it.replyTo == replyTo && it.kind == kind && it.mentions == mentions)
                retry(id).getOrThrow()
                return@result id
            }
            // sentAt comes from ClockStamp, so this device's timestamps keep increasing even if
            // its clock goes back.
            val message = GroupMessage(id, group, g.epoch, crypto.deviceId, text, replyTo, mentions, kind = kind, sentAt = state.transaction(ClockStamp(this)))
            // A reply may only point to a message already stored for the same group.
            require(replyTo == null || state.transaction(ReplyGroupCheck(replyTo, group)))
            val targets = g.members.keys.filter { it != crypto.deviceId }
            // A group whose only member is this device cannot be sent to.
            require(targets.isNotEmpty())
            targets.forEach(channel::authorize)
            var plain = serviceJson.encodeToString(GroupMessage.serializer(), message).encodeToByteArray()
            val (distribution, ciphertext) =
                try {
                    // The directory runs GroupSealer for this revision. It seals the body once
                    // with this device's sender key for the epoch and returns the distribution
                    // message and ciphertext.
                    directory.withRevision(g.id, g.revision, GroupSealer(this, g, id, plain))
                } finally {
                    // The plaintext message bytes are zeroed whether or not sealing succeeds.
                    java.util.Arrays.fill(plain, 0)
                }
            val packet =
                GroupPacket(
                    id = id,
                    group = group,
                    revision = g.revision,
                    epoch = g.epoch,
                    distribution = distribution,
                    ciphertext = ciphertext,
                )
            // plain is reused for the packet bytes so the finally below can zero them.
            plain = serviceJson.encodeToString(GroupPacket.serializer(), packet).encodeToByteArray()
            val wires =
                try {
                    targets.map { target ->
                        channel.seal(target, UUID.nameUUIDFromBytes("group:$id:${target.value}".encodeToByteArray()).toString(), plain)
                    }
                } finally {
                    java.util.Arrays.fill(plain, 0)
                    java.util.Arrays.fill(distribution, 0)
                }
            // Wires are stored before any network submit, so retry can resend them after a
            // failure.
            state.transaction(StoreSent(id, message, wires))
            project(g)
            // The first target's wire is stored as the message envelope. Status stays SENDING
            // until retry submits.
            persist(message, wires.first(), MessageStatus.SENDING)
            applyContent(message)
            retry(id).getOrThrow()
            id
        }

    suspend fun retry(id: String): Result<Unit> =
        result {
            val message = checkNotNull(state.transaction(RetryMessageLookup(id)))
            val current = current(message.group)
            // A pending message from an earlier epoch cannot be sent to a changed membership.
            require(current.epoch == message.epoch) { "Membership changed; old message retry denied" }
            val wires = state.transaction(RetryWiresLookup(id))
            wires.forEach {
                val envelope = EncryptedEnvelope.decode(it)
                // Each stored wire's recipient must still be a member. One removed recipient fails
                // the whole retry.
                require(envelope.recipient in current.members)
                channel.authorize(envelope.recipient)
                directory.submit(current.id, current.revision, it, transport)
            }
            // Marked SENT only when some wire was submitted. An empty pending list leaves the
            // status unchanged.
            if (wires.isNotEmpty()) repositories.updateStatus(MessageId(id), MessageStatus.SENT).getOrThrow()
        }

    /**
     * Only this device's own messages can be queried.
     */
    suspend fun refreshDelivery(id: String): Result<MessageStatus> =
        result {
            val message = checkNotNull(state.transaction(RefreshMessageLookup(id)))
            current(message.group)
            require(message.sender == crypto.deviceId)
            val wires = state.transaction(RefreshWiresLookup(id))
            require(wires.isNotEmpty())
            // DELIVERED only when the relay reports every per-device envelope delivered. Otherwise
            // SENT.
            val status =
                if (wires.all { transport.status(EncryptedEnvelope.decode(it).id) == RelayStatus.DELIVERED }) MessageStatus.DELIVERED else MessageStatus.SENT
            repositories.updateStatus(MessageId(id), status).getOrThrow()
            status
        }

    /**
     * Returns how many new messages were stored in this pass.
     */
    suspend fun receive(): Result<Int> =
        result {
            var count = 0
            transport.receive().forEach { wire ->
                val envelope = EncryptedEnvelope.decode(wire)
                // Envelopes of other channels are left unacknowledged for their own service.
                if (envelope.channel != EnvelopeChannel.GROUP) return@forEach
                // Envelopes retired after a deletion are acknowledged without being opened again.
                if (state.transaction(RetiredEnvelopeCheck(envelope))) {
                    transport.acknowledge(envelope.id)
                    return@forEach
                }
                // A packet that fails a check is acknowledged and dropped, so it does not hold back
                // the packets after it.
                try {
                // channel.open decrypts the per-device layer and checks the packet's purpose field
                // with GroupPacketPurposeCheck.
                val (opened, plaintext) = channel.open(wire, GroupPacketPurposeCheck)
                val packet =
                    try {
                        try { serviceJson.decodeFromString(GroupPacket.serializer(), plaintext.decodeToString()) } catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
                    } finally {
                        java.util.Arrays.fill(plaintext, 0)
                    }
                // A message deleted before it arrived is retired. Its peer state is forgotten and
                // its distribution bytes are zeroed without decrypting the group layer.
                if (state.transaction(DeletionMatch(packet, opened))) {
                    crypto.forgetPeerMessage(opened.sender, opened.id)
                    state.transaction(GroupEnvelopeRetirer(opened))
                    java.util.Arrays.fill(packet.distribution, 0)
                    transport.acknowledge(opened.id)
                    return@forEach
                }
                directory.refresh(packet.group)
                val latest = current(packet.group)
                // The packet must not claim a future revision, and its sender must still be a
                // member of the latest snapshot.
                require(packet.revision <= latest.revision && opened.sender in latest.members)
                // In announcement-only groups the sender must be an admin in the latest snapshot,
                // whatever its role was when it sent.
                if (latest.announcementOnly) require(latest.members[opened.sender] == ParticipantRole.ADMIN)
                // The packet is checked against the membership at the revision it was sent under.
                val group = checkNotNull(directory.atRevision(packet.group, packet.revision))
                require(group.epoch == packet.epoch && opened.sender in group.members && crypto.deviceId in group.members)
                // The key pinned for the sender at that revision must equal its key in the trust
                // service now.
                require(MessageDigest.isEqual(group.identities.getValue(opened.sender), DeviceTrustService.publicIdentity(checkNotNull(trust.device(opened.sender)))))
                // A message already stored under this id is only persisted again and acknowledged,
                // without decrypting. Its sender, group and epoch must match.
                state.transaction(OldMessageLookup(packet))?.let { previous ->
                    require(previous.sender == opened.sender && previous.group == packet.group && previous.epoch == packet.epoch)
                    project(latest)
                    persist(previous, wire, MessageStatus.DELIVERED)
                    transport.acknowledge(opened.id)
                    return@forEach
                }
                // The distribution message must belong to this sender and epoch, so a sender key
                // from another group or epoch is refused.
                require(SenderKeyDistributionMessage(packet.distribution).distributionId == distribution(group, opened.sender))
                // PlainMessageValidator checks the decrypted body before openGroupOnce returns it.
                val replay = crypto.openGroupOnce(opened.sender, packet.id, packet.distribution, packet.ciphertext, PlainMessageValidator(packet, opened, group, this, latest))
                val message =
                    try {
                        try { serviceJson.decodeFromString(GroupMessage.serializer(), replay.decodeToString()) } catch (_: Exception) { throw IllegalArgumentException("Invalid service payload") }
                    } finally {
                        java.util.Arrays.fill(replay, 0)
                    }
                // The decoded message is checked again against the packet, the sender and the
                // snapshot at that revision.
                require(message.id == packet.id && message.sender == opened.sender && message.group == group.id && message.epoch == group.epoch && message.mentions.all { it in group.members })
                state.transaction(GroupMessageStore(packet, message))
                project(latest)
                persist(message, wire, MessageStatus.DELIVERED)
                applyContent(message)
                count++
                transport.acknowledge(opened.id)
                } catch (_: IllegalArgumentException) {
                    transport.acknowledge(envelope.id)
                } catch (error: MessagingSecurityException) {
                    if (error.reason != MessagingFailure.INVALID_INPUT) throw error
                    transport.acknowledge(envelope.id)
                }
            }
            count
        }

    private suspend fun persist(
        message: GroupMessage,
        wire: ByteArray,
        status: MessageStatus,
    ) {
        // Reactions and avatar messages change local state only and never become conversation
        // messages.
        if (message.kind in setOf(GroupContentKind.REACTION, GroupContentKind.AVATAR)) return
        // A sentAt of zero falls back to the local clock.
        val at = Instant.fromEpochMilliseconds(if (message.sentAt > 0) message.sentAt else now())
        // Persisting is idempotent: an existing message id is left as it is.
        if (repositories.getById(MessageId(message.id)).getOrThrow() != null) return
        val conversation = checkNotNull(repositories.getById(ConversationId(message.group)).getOrThrow())
        val next =
            Message(
                messageId = MessageId(message.id),
                conversationId = ConversationId(message.group),
                senderDeviceId = message.sender,
                sentAt = at,
                receivedAt = at,
                envelope = wire,
                null,
                type = MessageType.TEXT,
                status = status,
                replyTo = message.replyTo?.let(::MessageId),
                0,
                null,
                null,
                null,
                false,
                emptyMap(),
                MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()),
            )
        repositories.insert(next).getOrThrow()
        // Messages from this device's own account do not raise the unread count.
        val unread = if (trust.device(message.sender)?.userId != trust.device(crypto.deviceId)?.userId) 1 else 0
        val last = conversation.lastMessageId?.let { repositories.getById(it).getOrThrow() }
        // lastMessageId moves only if the new message is not older. Example: last at 2000 and new
        // at 1500 keeps last; a new message at 2000 takes over.
        repositories.update(
            conversation.copy(
                updatedAt = maxOf(conversation.updatedAt, at),
                lastMessageId = if (last != null && last.sentAt > at) conversation.lastMessageId else next.messageId,
                unreadCount = conversation.unreadCount + unread,
            ),
        ).getOrThrow()
    }

    fun read(id: String): Result<GroupMessage> =
        runCatching {
            // Expired messages fail before local state is read.
            require(!expiry.expired(MessageId(id))) { "Message expired" }
            val message = checkNotNull(state.transaction(GroupMessageLookup(id)))
            current(message.group)
            // A message with a matching group deletion record is refused.
            require(state.transaction(DeletionCheck(id, message)))
            message
        }

    private suspend fun applyContent(message: GroupMessage) {
        if (message.kind == GroupContentKind.REACTION) {
            // The reaction length is counted in UTF-16 chars, 1 to 16.
            require(message.text.length in 1..16)
            // A reaction whose target has not arrived yet is kept stored and applied later, when
            // the target arrives.
            val target = state.transaction(ReplyTargetLookup(message)) ?: return
            require(target.group == message.group && target.kind != GroupContentKind.REACTION)
            // Zero-padded timestamp plus id keeps only the latest reaction per sender.
            val order = "${message.sentAt.toString().padStart(20, '0')}:${message.id}"
            // An older or repeated reaction from the same sender is ignored.
            if ((target.reactionOrder[message.sender] ?: "") >= order) return
            val updated = target.copy(reactions = target.reactions + (message.sender to message.text), reactionOrder = target.reactionOrder + (message.sender to order))
            state.transaction(ReplaceGroupMessage(target, updated))
            // The repository receives each reaction text with the list of devices that chose it.
            repositories.updateReactions(MessageId(target.id), updated.reactions.entries.groupBy(keySelector = { it.value }, valueTransform = { it.key })).getOrThrow()
            return
        }
        // For a non-reaction message, reactions stored before it arrived are applied now.
        state.transaction(ReactionsToMessage(message)).forEach { applyContent(it) }
    }

    /**
     * Sends a reaction as a REACTION message that replies to the target.
     */
    suspend fun react(
        id: String,
        reaction: String,
    ): Result<Unit> =
        result { reactToMessage(reaction, id) }
    fun pendingIds(): List<String> = state.transaction(GroupPendingIds)

    /**
     * Name-based UUID of group id, epoch and sender. A new epoch gives a new id, which forces a
     * new sender key.
     */
    internal fun distribution(
        g: GroupSnapshot,
        sender: DeviceId,
    ) = UUID.nameUUIDFromBytes("${g.id}:${g.epoch}:${sender.value}".encodeToByteArray())

}

/**
 * False once local state marks membership of the group as lost.
 */
private class CurrentMembershipCheck(private val id: String) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState) = !state.groupMembershipLost.contains(id)
}

private class ValidateAndStoreGroupView(
    private val id: String,
    private val g: GroupSnapshot,
    private val service: GroupMessagingService,
) : (LocalServiceState) -> Unit {
    /**
     * Runs inside the store transaction, so the check and the write of the view happen together.
     */
    override fun invoke(s: LocalServiceState) {
        var previous = s.groupViews[id]
        require(previous == null || g.revision >= previous.revision)
        // Example: stored revision 3 and new revision 6. Revisions 4 and 5 are fetched and
        // verified here, and 5 to 6 is checked below.
        if (previous != null && g.revision > previous.revision + 1) {
            // Every skipped revision must be signed and a valid step from the one before it.
            for (revision in previous.revision + 1..<g.revision) {
                val transition =
                    checkNotNull(service.directory.atRevision(id, revision)) {
                        "Membership transition proof unavailable"
                    }
                require(transition.id == id)
                require(transition.identities.keys == transition.members.keys)
                require(transition.members[transition.owner] == ParticipantRole.ADMIN)
                // A signer not known to the trust service is checked with the key pinned in the
                // previous step.
                val transitionSigner = service.signerIdentity(transition.signer, previous)
                require(
                    IdentityKey(transitionSigner).publicKey.verifySignature(
                        serviceJson.encodeToString(transition.copy(signature = ByteArray(0))).encodeToByteArray(),
                        transition.signature,
                    ),
                )
                service.requireEvolution(checkNotNull(previous), transition)
                previous = transition
            }
        }
        previous?.let { service.requireEvolution(it, g) }
        // The view is stored only after every step has passed.
        s.groupViews[id] = g
    }
}

/**
 * Signs the snapshot only when no pending creation exists for the fingerprint. Otherwise it
 * returns the stored one.
 */
private class SignedGroupSnapshot(
    private val fingerprint: String,
    private val g: GroupSnapshot,
    private val service: GroupMessagingService,
) : (LocalServiceState) -> GroupSnapshot {
    override fun invoke(s: LocalServiceState) =
        s.pendingGroupCreations.getOrPut(fingerprint) {
            g.copy(
                signature =
                    service.crypto.signLifecycleStatement(
                        serviceJson.encodeToString(g).encodeToByteArray(),
                    ),
            )
        }
}

private class RemovePendingCreation(private val fingerprint: String) : (LocalServiceState) -> GroupSnapshot? {
    override fun invoke(state: LocalServiceState) = state.pendingGroupCreations.remove(fingerprint)
}

private class RemovePendingForEpoch(
    private val id: String,
    private val old: GroupSnapshot,
) : (LocalServiceState) -> Unit {
    /**
     * Drops pending wires for the group's messages sent under the old epoch. The messages
     * themselves stay stored.
     */
    override fun invoke(s: LocalServiceState) =
        s.groupMessages.values
            .filter { it.group == id && it.epoch == old.epoch }
            .forEach { s.groupPending.remove(it.id) }
}

private class StoreGroupView(
    private val id: String,
    private val signed: GroupSnapshot,
) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        state.groupViews[id] = signed
    }
}

private class CachedGroupLookup(
    private val id: String,
) : (LocalServiceState) -> GroupSnapshot? {
    override fun invoke(state: LocalServiceState) = state.groupViews[id]
}

internal class SendPreviousLookup(private val id: String) : (LocalServiceState) -> GroupMessage? {
    override fun invoke(state: LocalServiceState): GroupMessage? = state.groupMessages[id]
}

/**
 * Example: clock 1000 and now 900 gives 1001. Clock 1000 and now 2000 gives 2001. addExact fails
 * on overflow.
 */
internal class ClockStamp(private val service: GroupMessagingService) : (LocalServiceState) -> Long {
    override fun invoke(state: LocalServiceState): Long {
        state.clock = Math.addExact(max(state.clock, service.now()), 1)
        return state.clock
    }
}

internal class ReplyGroupCheck(private val replyTo: String, private val group: String) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.groupMessages[replyTo]?.group == group
}

internal class GroupSealer(
    private val service: GroupMessagingService,
    private val snapshot: GroupSnapshot,
    private val id: String,
    private val body: ByteArray,
) : () -> Pair<ByteArray, ByteArray> {
    /**
     * Seals with this device's distribution id for the snapshot's epoch.
     */
    override fun invoke(): Pair<ByteArray, ByteArray> = service.crypto.sealGroupOnce(service.distribution(snapshot, service.crypto.deviceId), id, body)
}

internal class StoreSent(private val id: String, private val message: GroupMessage, private val wires: List<ByteArray>) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        state.groupMessages[id] = message
        // A mutable copy of the wire list is stored as the pending entry.
        state.groupPending[id] = wires.toMutableList()
    }
}

internal class RetryMessageLookup(private val id: String) : (LocalServiceState) -> GroupMessage? {
    override fun invoke(state: LocalServiceState): GroupMessage? = state.groupMessages[id]
}

internal class RetryWiresLookup(private val id: String) : (LocalServiceState) -> List<ByteArray> {
    override fun invoke(state: LocalServiceState): List<ByteArray> = state.groupPending[id].orEmpty()
}

internal class RefreshMessageLookup(private val id: String) : (LocalServiceState) -> GroupMessage? {
    override fun invoke(state: LocalServiceState): GroupMessage? = state.groupMessages[id]
}

internal class RefreshWiresLookup(private val id: String) : (LocalServiceState) -> List<ByteArray> {
    override fun invoke(state: LocalServiceState): List<ByteArray> = state.groupPending[id].orEmpty()
}

/**
 * The key is the sender device value and the envelope id, the same form GroupEnvelopeRetirer adds.
 */
private class RetiredEnvelopeCheck(private val header: EncryptedEnvelope) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState) = state.retiredGroupEnvelopes.contains("${header.sender.value}:${header.id}")
}

/**
 * Runs inside channel.open. Packets that fail to decode or carry another purpose tag are rejected
 * with IllegalArgumentException.
 */
internal object GroupPacketPurposeCheck : (ByteArray, EncryptedEnvelope) -> Unit {
    override fun invoke(body: ByteArray, envelope: EncryptedEnvelope) {
        val packet = try {
            serviceJson.decodeFromString<GroupPacket>(body.decodeToString())
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        }
        require(packet.purpose == "saatva-group-v1")
    }
}

internal class DeletionMatch(private val packet: GroupPacket, private val envelope: EncryptedEnvelope) : (LocalServiceState) -> Boolean {
    /**
     * Matches a group deletion by conversation, message id and original sender device.
     */
    override fun invoke(state: LocalServiceState): Boolean =
        state.deletions.values.any { it.group && it.conversation.value == packet.group && it.message.value == packet.id && it.originalSender == envelope.sender }
}

internal class GroupEnvelopeRetirer(private val envelope: EncryptedEnvelope) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean =
        state.retiredGroupEnvelopes.add("${envelope.sender.value}:${envelope.id}")
}

internal class OldMessageLookup(private val packet: GroupPacket) : (LocalServiceState) -> GroupMessage? {
    override fun invoke(state: LocalServiceState): GroupMessage? = state.groupMessages[packet.id]
}

internal class PlainMessageValidator(
    private val packet: GroupPacket,
    private val envelope: EncryptedEnvelope,
    private val snapshot: GroupSnapshot,
    private val service: GroupMessagingService,
    private val latest: GroupSnapshot,
) : (ByteArray) -> Unit {
    /**
     * Reactions and reaction order must arrive empty, since only local applyContent fills them.
     * sentAt may be at most 300,000 ms ahead of this device's clock.
     */
    override fun invoke(body: ByteArray) {
        val message = try {
            serviceJson.decodeFromString<GroupMessage>(body.decodeToString())
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        }
        require(message.id == packet.id && message.sender == envelope.sender && message.group == snapshot.id && message.epoch == snapshot.epoch)
        require(message.reactions.isEmpty() && message.reactionOrder.isEmpty() && message.sentAt >= 0 && message.sentAt <= service.now() + 300_000)
        // Avatar changes are accepted only from senders who are admins in the latest snapshot.
        require(message.kind != GroupContentKind.AVATAR || latest.members[envelope.sender] == ParticipantRole.ADMIN)
    }
}

internal class GroupMessageStore(
    private val packet: GroupPacket,
    private val message: GroupMessage,
) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) { state.groupMessages[packet.id] = message }
}

private class GroupMessageLookup(
    private val id: String,
) : (LocalServiceState) -> GroupMessage? {
    override fun invoke(state: LocalServiceState) = state.groupMessages[id]
}

private class DeletionCheck(
    private val id: String,
    private val message: GroupMessage,
) : (LocalServiceState) -> Boolean {
    /**
     * True when no group deletion record matches this message's id, group and sender.
     */
    override fun invoke(s: LocalServiceState): Boolean =
        s.deletions.values.all {
            !it.group ||
                it.message.value != id ||
                it.conversation.value != message.group ||
                it.originalSender != message.sender
        }
}

private class ReplyTargetLookup(
    private val message: GroupMessage,
) : (LocalServiceState) -> GroupMessage? {
    override fun invoke(state: LocalServiceState) = state.groupMessages[message.replyTo]
}

private class ReplaceGroupMessage(
    private val target: GroupMessage,
    private val updated: GroupMessage,
) : (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        state.groupMessages[target.id] = updated
    }
}

private class ReactionsToMessage(
    private val message: GroupMessage,
) : (LocalServiceState) -> List<GroupMessage> {
    /**
     * Finds stored reactions that point to the message in the same group.
     */
    override fun invoke(state: LocalServiceState) =
        state.groupMessages.values.filter {
            it.kind == GroupContentKind.REACTION && it.replyTo == message.id && it.group == message.group
        }
}

internal suspend fun GroupMessagingService.reactToMessage(
    reaction: String,
    id: String,
) {
    // The same 1 to 16 char bound that applyContent enforces on receipt.
    require(reaction.length in 1..<17)
    // Reading the target first applies the expiry, membership and deletion checks to it.
    val target = read(id).getOrThrow()
    send(
        target.group,
        reaction,
        replyTo = id,
        kind = GroupContentKind.REACTION,
    ).getOrThrow()
}

/**
 * Ids of sent messages whose wires are still pending.
 */
private object GroupPendingIds : (LocalServiceState) -> List<String> {
    override fun invoke(state: LocalServiceState) = state.groupPending.keys.toList()
}
