/*
 * Gives the app an account-level view of private groups and runs their actions: creating groups,
 * changing members and roles, sending files, reading group photos and asking for a model summary.
 * Membership edits go through `change`, which refreshes the signed snapshot and then sends a full
 * device-to-role map built by one of the update classes at the bottom. Each refresh trusts the
 * group's unknown member devices before it asks `groups.refresh`. Files are encrypted into the
 * backend's per-group blob store, and the group message carries only a JSON reference to them.
 * Groups this device has dropped out of are kept in `LocalServiceStore`, and `changed` is called
 * after each change the app shows.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelSelection
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PrivateGroupMember
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlin.coroutines.cancellation.CancellationException

/**
 * Private groups as the app shows them: accounts rather than devices, over the signed snapshots of
 * [GroupMessagingService] and the backend that stores them and their blobs.
 */
class PrivateGroupApplicationService(
    private val groups: GroupMessagingService,
    internal val backend: PrivateGroupBackend,
    internal val trust: DeviceTrustService,
    private val repositories: RepositoriesImpl,
    private val state: LocalServiceStore,
    private val spool: TransactionalSecureStorage,
    val changes: Flow<Long>,
    private val changed: () -> Unit,
    private val services: ApplicationServices,
) {
    /**
     * A getter, so `trust.requireActive` runs again on each read and the local device is never
     * cached here.
     */
    internal val local get() = trust.requireActive(trust.localDevice)

    /**
     * Brings every listed or known group up to the backend's head. A group that no longer holds
     * this device is marked as lost; one failing group does not stop the others.
     */
    suspend fun synchronize() {
        // If the backend listing fails, the whole pass throws before any group is touched. Locally
        // known ids are added, so a group that the backend stops listing is still checked and can
        // be marked as lost. `distinct` keeps a group from being processed twice.
        val listed = backend.listGroups().getOrThrow().map { it.id }
        for (id in (listed + state.transaction(KnownGroupIds(this))).distinct()) {
            try {
                // Null when the group is not cached yet or the lookup fails. Any revision after
                // the refresh then differs and counts as a change.
                val before = runCatching { groups.cached(id).revision }.getOrNull()
                val head = backend.getGroup(id).getOrThrow()
                if (local.deviceId in head.members) {
                    // True only if the group had been marked lost. The flag is cleared before the
                    // refresh is attempted.
                    val regained = state.transaction(GroupMembershipLostRemove(head))
                    // `refresh` is on the left of `||`, so it always runs, and `regained` alone
                    // can still trigger `changed`.
                    if (refresh(id).revision != before || regained) changed()
                } else if (state.transaction(GroupMembershipLostAdd(id))) {
                    changed()
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that the catch-all below does not swallow a
                // coroutine cancel.
                throw e
            } catch (_: Exception) {
                // Retried on the next pass.
            }
        }
    }

    private suspend fun snapshot(id: ConversationId) = refresh(id.value)

    /**
     * Brings the group up to the backend's head. Each member device of the verified snapshot that
     * this device does not know yet is first trusted on first use, with the identity and account
     * the signed snapshot pins for it, as a contact's devices are: members who are not each other's
     * contacts can then read and write to one another.
     */
    private suspend fun refresh(id: String): GroupSnapshot {
        groups.directory.refresh(id)
        val g = groups.membership(id).getOrThrow()
        val me = local
        // Devices are grouped by the account the snapshot pins them to, and devices with no
        // account or of the local account are skipped. For example, with identities {d1, d2, d3}
        // and accounts {d1→A, d2→A, d3→me}, there is one call for A with two endpoints.
        g.identities.entries.groupBy({ g.accounts[it.key] }, { DeviceEndpoint(it.key, it.value) }).forEach { (user, endpoints) ->
            if (user != null && user != me.userId) ProductionPeerDirectory.refreshDevices(services, me.deviceId, user, endpoints, groups.now())
        }
        return groups.refresh(id).getOrThrow()
    }

    /**
     * The update always sees a snapshot freshly brought to head, and it returns the complete new
     * member map, not a diff.
     */
    private suspend fun change(id: ConversationId, update: (GroupSnapshot) -> Map<DeviceId, ParticipantRole>) {
        groups.changeMembers(id.value, update(snapshot(id))).getOrThrow()
        changed()
    }

    /**
     * Only contacts owned by the local account with a linked user id are kept. If a user appears
     * twice, the last display name wins.
     */
    private suspend fun contactNames(): Map<UserId, String> = repositories.getAllContacts().getOrThrow()
        .filter { it.ownerUserId == local.userId && it.contactUserId != null }
        .associate { checkNotNull(it.contactUserId) to it.displayName }

    suspend fun people(): Result<List<GroupPerson>> = result {
        contactNames().map { (user, name) ->
            GroupPerson(user, name, trust.devices().any { it.userId == user && trust.canReceive(it.deviceId) })
        }
    }

    suspend fun create(name: String, members: Set<UserId>, photo: GroupPickedFile?): Result<GroupCreationOutcome> = result {
        // The group is built only from devices that can receive. Chosen accounts' other devices
        // are left out.
        val devices = trust.devices().filter { it.userId in members && trust.canReceive(it.deviceId) }
        // Every chosen account needs a device that can receive.
        require(members.all { user -> devices.any { it.userId == user } })
        // Each receiving device of a chosen account joins as MEMBER, so an account with two such
        // devices adds two entries.
        val id = ConversationId(groups.create(name, devices.associate { it.deviceId to ParticipantRole.MEMBER }).getOrThrow())
        changed()
        // The photo is sent only once the group exists. If it fails, creation still succeeds, and
        // the flag tells the caller the photo is missing.
        GroupCreationOutcome(id, photo != null && photo(id, photo).isFailure)
    }

    suspend fun profile(id: ConversationId): Result<PrivateGroupProfile> = result {
        // Read from the cached snapshot only, with no backend call.
        val g = groups.cached(id.value)
        val names = contactNames()
        val me = local
        PrivateGroupProfile(
            id, g.title,
            g.accounts.entries.groupBy({ it.value }, { it.key }).map { (user, devices) ->
                PrivateGroupMember(
                    user, names[user] ?: "DaldaTo user",
                    devices.any { g.members[it] == ParticipantRole.ADMIN }, g.accounts[g.owner] == user,
                )
            },
            me.userId,
            g.members[me.deviceId] == ParticipantRole.ADMIN,
            me.deviceId in g.members && !state.transaction(GroupMembershipLostCheck(id)),
            g.events,
            g.avatarMessage,
        )
    }

    suspend fun add(id: ConversationId, members: Set<UserId>): Result<Unit> = result { change(id, AddMembersUpdate(members, this)) }

    suspend fun remove(id: ConversationId, user: UserId): Result<Unit> = result { change(id, RemoveMember(user, this)) }

    suspend fun admin(id: ConversationId, user: UserId, enabled: Boolean): Result<Unit> =
        result { change(id, SetAdminRole(user, enabled)) }

    suspend fun rename(id: ConversationId, name: String): Result<Unit> = result {
        groups.edit(id.value, title = name).getOrThrow()
        changed()
    }

    suspend fun leave(id: ConversationId): Result<Unit> = result {
        groups.leave(id.value).getOrThrow()
        changed()
    }

    suspend fun react(id: ConversationId, message: MessageId, emoji: String): Result<Unit> = result {
        groups.react(message.value, emoji).getOrThrow()
        changed()
    }

    /**
     * Only the stored unread count changes, and `changed` is not called.
     */
    suspend fun markRead(id: ConversationId): Result<Unit> = repositories.updateUnreadCount(id, 0)

    /** Encrypts the file into the group's blob store and sends its reference as [kind]. */
    private suspend fun sendFile(id: ConversationId, file: GroupPickedFile, kind: GroupContentKind): String {
        // Blobs go under this group's id in the backend.
        val attachments = AttachmentService(GroupAttachmentStore(this, id.value), spool, state)
        // The kind comes from the MIME prefix alone, so "image/png" gives IMAGE and
        // "application/pdf" gives DOCUMENT.
        val type = when {
            file.mime.startsWith("image/") -> AttachmentKind.IMAGE
            file.mime.startsWith("video/") -> AttachmentKind.VIDEO
            file.mime.startsWith("audio/") -> AttachmentKind.AUDIO
            else -> AttachmentKind.DOCUMENT
        }
        val reference = attachments.prepare(type, file.mime, file.bytes, file.name).getOrThrow()
        try {
            attachments.upload(reference.id).getOrThrow()
            // The message text is the prefix plus the reference's JSON, so the reference's fields,
            // its key included, travel inside the encrypted group message.
            val text = "saatva-attachment-v1:" + serviceJson.encodeToString(AttachmentReference.serializer(), reference)
            // The returned message id is bound to the prepared attachment.
            return groups.send(id.value, text, kind = kind).getOrThrow().also { attachments.bind(MessageId(it), reference.id) }
        } finally {
            // The key bytes are zeroed whether upload or send succeeds or fails, after the
            // reference has already been encoded into the text.
            reference.key.fill(0)
        }
    }

    suspend fun attach(id: ConversationId, file: GroupPickedFile): Result<Unit> = result {
        sendFile(id, file, GroupContentKind.ATTACHMENT)
        changed()
    }

    suspend fun photo(id: ConversationId, file: GroupPickedFile): Result<Unit> = result {
        require(file.mime.startsWith("image/"))
        // The avatar message is sent first, and its id then becomes the group's `avatarMessage`.
        // If the edit fails, the message has still been sent.
        groups.edit(id.value, avatarMessage = sendFile(id, file, GroupContentKind.AVATAR)).getOrThrow()
        changed()
    }

    /** The reference a file message carries, or null for any other message. */
    private fun reference(message: String): Pair<GroupMessage, AttachmentReference>? {
        val read = groups.read(message).getOrThrow()
        // Only ATTACHMENT and AVATAR messages carry a reference. A failed read throws instead of
        // returning null.
        if (read.kind !in setOf(GroupContentKind.ATTACHMENT, GroupContentKind.AVATAR)) return null
        return read to try {
            // `removePrefix` leaves text without the prefix unchanged. Any decode error becomes a
            // generic IllegalArgumentException.
            serviceJson.decodeFromString(AttachmentReference.serializer(), read.text.removePrefix("saatva-attachment-v1:"))
        } catch (e: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        }
    }

    private suspend fun download(message: String): GroupPickedFile? {
        val (read, reference) = reference(message) ?: return null
        try {
            // The store is keyed by the message's own group, not by a group the caller passes in.
            val bytes = AttachmentService(GroupAttachmentStore(this, read.group), spool, state).download(reference).getOrThrow()
            return GroupPickedFile(bytes, reference.mime, reference.displayName ?: "Attachment")
        } finally {
            reference.key.fill(0)
        }
    }

    suspend fun photoBytes(id: ConversationId): Result<ByteArray?> = result {
        // Null when no avatar is set or the avatar message is not a file message.
        groups.cached(id.value).avatarMessage?.let { download(it)?.bytes }
    }

    suspend fun attachment(message: MessageId): Result<GroupPickedFile?> = result { download(message.value) }

    private suspend fun history(id: ConversationId) =
        repositories.getByConversation(id, 100, 0).getOrThrow().filter { it.deletedAt == null }

    suspend fun files(id: ConversationId): Result<Map<MessageId, String>> = result {
        history(id).mapNotNull { message ->
            val (_, reference) = runCatching { reference(message.messageId.value) }.getOrNull() ?: return@mapNotNull null
            // Only the name is needed, so the key is zeroed at once.
            reference.key.fill(0)
            message.messageId to (reference.displayName ?: "Attachment")
        }.toMap()
    }

    /** Asks the governed model to summarize the newest readable text messages of the group. */
    suspend fun catchUp(id: ConversationId): Result<ModelAnswer> = result {
        // Fails as UNAVAILABLE when the backend does not implement the model interface.
        val model = backend as? GovernedModelBackend ?: throw ApplicationServiceException(ApplicationFailure.UNAVAILABLE)
        val selections = history(id).mapNotNull { message ->
            groups.read(message.messageId.value).getOrNull()
                ?.takeIf { it.kind == GroupContentKind.TEXT }
                ?.let { ModelSelection(message.messageId, it.text) }
        }.take(32).reversed()
        // With no readable text, the call fails before the model is asked.
        require(selections.isNotEmpty())
        // A fresh random UUID is used on each call.
        model.invokeModel(ModelInvocation(UUID.randomUUID().toString(), ModelFeature.CATCH_ME_UP, true, selections)).getOrThrow().answer
    }
}

private class AddMembersUpdate(
    private val members: Set<UserId>,
    private val service: PrivateGroupApplicationService,
) : (GroupSnapshot) -> Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
        // An empty set, or any account that already has a device in the group, rejects the whole
        // add.
        require(members.isNotEmpty())
        require(members.none { it in g.accounts.values })
        val additions = members.flatMap { user ->
            val active = service.trust.devices().filter {
                it.userId == user && service.trust.canReceive(it.deviceId)
            }
            // Each account needs at least one receiving device. One account with none fails the
            // add for all of them.
            require(active.isNotEmpty())
            active
        }.associate {
            it.deviceId to com.daldato.shared.domain.ParticipantRole.MEMBER
        }
        // New devices are merged into the current map as MEMBER, and existing roles are kept.
        return g.members + additions
    }
}

private class RemoveMember(
    private val user: UserId,
    private val service: PrivateGroupApplicationService,
) : (GroupSnapshot) -> Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
        // The owner's account and the local account cannot be removed this way, and the account
        // must be in the group.
        require(g.accounts[g.owner] != user && user in g.accounts.values && user != service.local.userId)
        // Every device of that account is dropped together.
        return g.members.filterKeys { g.accounts[it] != user }
    }
}

private class SetAdminRole(
    private val user: UserId,
    private val enabled: Boolean,
) : (GroupSnapshot) -> Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
    override fun invoke(g: GroupSnapshot): Map<com.daldato.shared.domain.DeviceId, com.daldato.shared.domain.ParticipantRole> {
        // Any member account can be made admin, but the owner's account can never lose admin.
        require(user in g.accounts.values && (enabled || user != g.accounts[g.owner]))
        // All devices of the account get the same role. For example, with enabled false, A's two
        // ADMIN devices both become MEMBER.
        return g.members.mapValues { (device, role) ->
            if (g.accounts[device] == user) {
                if (enabled) com.daldato.shared.domain.ParticipantRole.ADMIN
                else com.daldato.shared.domain.ParticipantRole.MEMBER
            } else {
                role
            }
        }
    }
}

private class KnownGroupIds(
    private val service: PrivateGroupApplicationService,
) : (LocalServiceState) -> List<String> {
    /**
     * A group counts as known when its cached view lists the local device.
     */
    override fun invoke(state: LocalServiceState): List<String> =
        state.groupViews.values
            .filter { it.members.containsKey(service.local.deviceId) }
            .map { it.id }
}

private class GroupMembershipLostAdd(
    private val id: String,
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean =
        state.groupMembershipLost.add(id)
}

private class GroupMembershipLostCheck(
    private val id: ConversationId,
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean =
        state.groupMembershipLost.contains(id.value)
}

private class GroupMembershipLostRemove(
    private val g: GroupSnapshot,
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean =
        state.groupMembershipLost.remove(g.id)
}

/**
 * Maps attachment storage onto the backend's per-group blob calls. Blob deletion always throws
 * here.
 */
class GroupAttachmentStore(
    private val service: PrivateGroupApplicationService,
    private val group: String,
) : EncryptedAttachmentStore {
    override suspend fun put(id: String, ciphertext: ByteArray) =
        service.backend.uploadGroupBlob(group, id, ciphertext).getOrThrow()

    override suspend fun get(id: String): ByteArray =
        service.backend.downloadGroupBlob(group, id).getOrThrow()

    override suspend fun delete(id: String) =
        throw UnsupportedOperationException("Group retention cleanup requires authority")
}
