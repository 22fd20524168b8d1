/*
 * Stores conversations, messages, contacts, devices, calls, media, sync state, an outbound queue,
 * consent records and backup metadata through one generated query set, running each database
 * operation inside a transaction and wrapping the outcome in a Result. Domain objects are
 * flattened into columns: enums become ordinals, instants become epoch milliseconds, booleans
 * become 1 or 0, and collections become JSON text through one shared Json instance. Call
 * references and backup payloads are kept in external stores, and only a storage key is kept in a
 * table. The external entry is written before the transaction, deleted again if the transaction
 * throws, and the entry it replaces is deleted only after commit. Key material is handed to two
 * helper persistence objects built from the same database and key storage.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.SenderKey
import com.daldato.shared.crypto.Session
import com.daldato.shared.data.db.Calls
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.BackupId
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.ConsentRecord
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupId
import com.daldato.shared.domain.MediaId
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.OutboundQueueItem
import com.daldato.shared.domain.SyncOperation
import com.daldato.shared.domain.SyncState
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Instant
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlin.jvm.internal.Ref
import java.util.UUID

/**
 * The three storage parameters are optional. Call references need referenceStorage and backups
 * need backupBlobs, and without them those paths fail with IllegalStateException. Methods not
 * wrapped in runCatching let exceptions from require, check and the queries propagate to the
 * caller instead of returning Result.failure.
 */
class RepositoriesImpl(
    private val database: SaatvaDatabase,
    private val scope: CoroutineScope,
    internal val backupBlobs: EncryptedBackupBlobStore? = null,
    internal val referenceStorage: SecureStorage? = null,
    private val keyStorage: SecureStorage? = null,
) : ConversationRepository, MessageRepository, ContactRepository,
    DeviceRepository, CallRepository, MediaRepository, SyncRepository, OutboundQueueRepository,
    KeyRepository, ConsentRepository, BackupRepository {
    /**
     * Generated query object shared by every method. It is internal, so code in the same module
     * can run queries directly.
     */
    internal val queries = database.saatvaDatabaseQueries
    /**
     * Every JSON column is both written and read through this instance. Changing jsonConfiguration
     * therefore changes how rows that are already stored decode.
     */
    private val json = Json { jsonConfiguration() }
    /**
     * Session and sender-key persistence is delegated here. This helper and the identity helper
     * below receive the same database and keyStorage.
     */
    private val secureKeys = SecureKeyPersistence(database, keyStorage)
    private val secureIdentities = SecureIdentityPersistence(database, keyStorage)
    // Best-effort cleanup of legacy data and stored drafts; failures are ignored.
    init { runCatching { database.transaction { queries.secureLegacyDeletion(); queries.clearConversationDrafts() } } }
    /**
     * Rebuilds a conversation with one query for its participants plus one device query per
     * participant, so N participants cost N+1 queries. Callers run it inside a transaction so
     * every read sees the same state.
     */
    internal fun readConversation(row: Conversations): Conversation {
        val participants = queries.selectConversationParticipants(row.conversation_id).executeAsList().map { participant ->
            participant.toDomain(queries.selectConversationParticipantDevices(row.conversation_id, participant.user_id).executeAsList().map { DeviceId(it.device_id) })
        }
        return row.toDomain(participants)
    }
    /**
     * Replaces all participant and device rows instead of diffing them. Both callers run it inside
     * a transaction, so the deletes and inserts commit or roll back together with the conversation
     * row. Example: participants [A, B], with A owning devices [d1, d2], give participant rows
     * with index 0 and 1 and device rows for A with index 0 and 1.
     */
    private fun writeConversationParticipants(conversation: Conversation) {
        // Rejects repeated user ids before anything is deleted. For example [A, A] has one
        // distinct id against a size of 2, so IllegalArgumentException is thrown.
        require(conversation.participants.map { it.userId }.distinct().size == conversation.participants.size)
        // Every user and device is validated before the existing rows are removed, so invalid
        // input fails without first clearing the stored membership.
        conversation.participants.forEach { validateMember(it.userId, it.deviceIds) }
        // Device rows are cleared before the participant rows they belong to.
        queries.deleteConversationParticipantDevices(conversation.conversationId.value)
        queries.deleteConversationParticipants(conversation.conversationId.value)
        conversation.participants.forEachIndexed { index, participant ->
            require(participant.deviceIds.distinct().size == participant.deviceIds.size)
            // The role is stored as its enum ordinal and the list position as index. Reordering
            // the role enum therefore changes the meaning of rows that are already stored.
            queries.insertConversationParticipant(conversation.conversationId.value, participant.userId.value, participant.role.ordinal.toLong(), participant.joinedAt.toEpochMilliseconds(), participant.invitedBy?.value, index.toLong())
            participant.deviceIds.forEachIndexed { deviceIndex, deviceId -> queries.insertConversationParticipantDevice(conversation.conversationId.value, participant.userId.value, deviceId.value, deviceIndex.toLong()) }
        }
    }
    /**
     * The user must exist, and every listed device must have that user as its owner. An unknown
     * device id reads as a null user_id, so it fails with the ownership-mismatch message. An empty
     * device list checks only the user.
     */
    internal fun validateMember(user: UserId, devices: List<DeviceId>) {
        requireNotNull(queries.selectParticipantUser(user.value).executeAsOneOrNull()) { "Unknown participant user" }
        devices.forEach { require(queries.selectDeviceById(it.value).executeAsOneOrNull()?.user_id == user.value) { "Participant device ownership mismatch" } }
    }
    /**
     * Resolves a call's three references in one of three ways. A storage key leads to a decrypted
     * JSON blob. If there is no key and all inline ids are null, every reference is empty. If
     * there is no key but some inline id is set, the read throws. The resolved references are then
     * cross-checked against the row.
     */
    internal fun readCall(row: Calls): Call {
        // Call references live in protected storage; rows with inline reference ids but no storage key are legacy.
        val references = queries.selectCallReferenceStorage(row.call_id).executeAsOneOrNull()?.let { key ->
            val stored = checkNotNull(referenceStorage) { "Protected reference storage not configured" }.get(key) ?: error("Protected call references unavailable")
            // The decrypted bytes are zeroed in finally, so they are cleared even when decoding
            // throws.
            try { json.decodeFromString<StoredCallReferences>(stored.decodeToString()) } finally { stored.fill(0) }
        } ?: if (row.recording_ref_id != null || row.transcript_ref_id != null || row.summary_ref_id != null) error("Legacy call references require protected migration") else StoredCallReferences(null, null, null)
        // The ids inside the blob must equal the inline id columns. Example: the blob holds
        // recording r1 while recording_ref_id is null, so the check throws IllegalStateException.
        check(references.recording?.recordingId == row.recording_ref_id && references.transcript?.transcriptId == row.transcript_ref_id && references.summary?.summaryId == row.summary_ref_id) { "Call reference mismatch" }
        // Call participants are mapped as their query returns them. The index written by
        // persistCall is available for ordering.
        return row.toDomain(
            queries.selectCallParticipants(row.call_id).executeAsList().map { it.toDomain() },
            references.recording,
            references.transcript,
            references.summary,
        )
    }
    /**
     * Shared write path for insert and update. It validates, writes the reference blob under a
     * fresh key outside the database, and runs writeRow together with the participant and
     * reference-key replacement in one transaction. On failure it deletes the new blob. After
     * commit it deletes the blob the call pointed to before.
     */
    private fun persistCall(call: Call, writeRow: () -> Unit) {
        // Uniqueness applies to each (user, device) pair, so one user may join from two devices
        // but not list the same device twice.
        require(call.participants.map { it.userId to it.deviceId }.distinct().size == call.participants.size)
        // Only the recording reference is checked against the call id here. The transcript and
        // summary references are stored as given.
        call.recordingRef?.let { require(it.callId == call.callId) }
        val references = StoredCallReferences(call.recordingRef, call.transcriptRef, call.summaryRef)
        // With no references, no blob is written and no storage is needed. The mapping is still
        // cleared at the later delete, so any previous blob is removed after commit.
        val referenceKey = if (call.recordingRef == null && call.transcriptRef == null && call.summaryRef == null) null else {
            val storage = checkNotNull(referenceStorage) { "Protected reference storage not configured" }
            // A random key per write means an update never overwrites the blob the current row
            // still points to. The old entry stays readable until the new mapping commits.
            val key = "call-reference-${UUID.randomUUID()}"
            val bytes = json.encodeToString(references).encodeToByteArray()
            // The serialized plaintext is zeroed whether put succeeds or throws.
            try { storage.put(key, bytes) } finally { bytes.fill(0) }
            key
        }
        // Mutable holder, because the transaction lambda assigns the previous key and it is read
        // after the transaction returns.
        val replaced = Ref.ObjectRef<String?>()
        try {
            database.transaction {
                // The previous key is read in the same transaction that replaces it, so the key
                // deleted after commit is the one this write displaced.
                replaced.element = queries.selectCallReferenceStorage(call.callId.value).executeAsOneOrNull()
                // If an earlier key exists, storage is required to delete it later. The check
                // fails the transaction before any row changes.
                check(replaced.element == null || referenceStorage != null) {
                    "Protected reference storage not configured"
                }
                // Participants are validated inside the transaction, before the call row is
                // written.
                call.participants.forEach { validateMember(it.userId, listOf(it.deviceId)) }
                // Runs the caller's insert or update. The update lambda also throws here for an
                // unknown call id.
                writeRow()
                // Participants are replaced wholesale, the same way as conversation participants.
                queries.deleteCallParticipants(call.callId.value)
                // Participants are stored with their list index so the original order can be restored.
                call.participants.forEachIndexed { index, participant ->
                    queries.insertCallParticipant(
                        call.callId.value,
                        participant.userId.value,
                        participant.deviceId.value,
                        participant.joinedAt?.toEpochMilliseconds(),
                        participant.leftAt?.toEpochMilliseconds(),
                        participant.role.ordinal.toLong(),
                        participant.mediaState.ordinal.toLong(),
                        index.toLong()
                    )
                }
                // Any previous mapping is removed first, so a call ends with at most the one key
                // written by this call.
                queries.deleteCallReferenceStorage(call.callId.value)
                // The new key is recorded only when references exist, so a null key leaves the
                // call with no mapping.
                referenceKey?.let { queries.insertCallReferenceStorage(call.callId.value, it) }
            }
        } catch (exception: Exception) {
            // Drop the freshly stored references so a failed write leaves no orphaned entry.
            if (referenceKey != null) {
                // A non-null referenceKey means storage was already checked non-null at the top. A
                // cleanup failure is attached as suppressed, so callers still see the original
                // exception.
                try { requireNotNull(referenceStorage).delete(referenceKey) } catch (cleanupFailure: Exception) { exception.addSuppressed(cleanupFailure) }
            }
            // insert and update do not use runCatching, so this exception reaches their caller
            // instead of a Result.failure.
            throw exception
        }
        // Runs only after commit, so the stored row never points at a deleted blob. If this delete
        // throws, the new state is already committed.
        replaced.element?.let { requireNotNull(referenceStorage).delete(it) }
    }

    /**
     * All rows and their participant queries run in one transaction. The list is filled inside it
     * and returned afterwards.
     */
    override suspend fun getAll(): Result<List<Conversation>> {
        val list = mutableListOf<Conversation>()
        database.transaction { queries.selectAllConversations().executeAsList().forEach { list.add(readConversation(it)) } }
        return Result.success(list)
    }

    /**
     * The nullable var is assigned inside the transaction lambda. An unknown id yields
     * success(null).
     */
    override suspend fun getById(id: ConversationId): Result<Conversation?> {
        var conversation: Conversation? = null
        database.transaction { conversation = queries.selectConversationById(id.value).executeAsOneOrNull()?.let { readConversation(it) } }
        return Result.success(conversation)
    }

    /**
     * The conversation row and its participants share one transaction, so a participant validation
     * failure also rolls back the conversation insert. Booleans are stored as 1 or 0.
     */
    override suspend fun insert(conversation: Conversation): Result<Conversation> {
        database.transaction {
            queries.insertConversation(conversation.conversationId.value, conversation.type.ordinal.toLong(), conversation.title, conversation.avatarUri, conversation.createdAt.toEpochMilliseconds(), conversation.updatedAt.toEpochMilliseconds(), conversation.createdBy.value, conversation.lastMessageId?.value, conversation.unreadCount.toLong(), if (conversation.pinned) 1 else 0, if (conversation.archived) 1 else 0, null, conversation.settings.disappearingTimerSeconds?.toLong(), conversation.settings.muteUntil?.toEpochMilliseconds(), if (conversation.settings.notificationsEnabled) 1 else 0, if (conversation.settings.saveMediaToGallery) 1 else 0)
            writeConversationParticipants(conversation)
        }
        return Result.success(conversation)
    }

    /**
     * The existence check makes an unknown id throw IllegalArgumentException instead of updating
     * zero rows and then writing orphan participants.
     */
    override suspend fun update(conversation: Conversation): Result<Conversation> {
        database.transaction {
            requireNotNull(queries.selectConversationById(conversation.conversationId.value).executeAsOneOrNull()) { "Unknown conversation" }
            queries.updateConversation(conversation.type.ordinal.toLong(), conversation.title, conversation.avatarUri, conversation.createdAt.toEpochMilliseconds(), conversation.updatedAt.toEpochMilliseconds(), conversation.createdBy.value, conversation.lastMessageId?.value, conversation.unreadCount.toLong(), if (conversation.pinned) 1 else 0, if (conversation.archived) 1 else 0, null, conversation.settings.disappearingTimerSeconds?.toLong(), conversation.settings.muteUntil?.toEpochMilliseconds(), if (conversation.settings.notificationsEnabled) 1 else 0, if (conversation.settings.saveMediaToGallery) 1 else 0, conversation.conversationId.value)
            writeConversationParticipants(conversation)
        }
        return Result.success(conversation)
    }

    /**
     * Device rows go first, then participants, then the conversation, all in one transaction.
     */
    override suspend fun delete(id: ConversationId): Result<Unit> {
        database.transaction { queries.deleteConversationParticipantDevices(id.value); queries.deleteConversationParticipants(id.value); queries.deleteConversation(id.value) }
        return Result.success(Unit)
    }

    /**
     * Same read-and-rebuild pattern as getAll, limited to pinned rows.
     */
    override suspend fun getPinned(): Result<List<Conversation>> {
        val list = mutableListOf<Conversation>()
        database.transaction { queries.selectPinnedConversations().executeAsList().forEach { list.add(readConversation(it)) } }
        return Result.success(list)
    }

    /**
     * Same pattern, limited to archived rows.
     */
    override suspend fun getArchived(): Result<List<Conversation>> {
        val list = mutableListOf<Conversation>()
        database.transaction { queries.selectArchivedConversations().executeAsList().forEach { list.add(readConversation(it)) } }
        return Result.success(list)
    }

    /**
     * No existence check, so an unknown id completes with success and changes nothing.
     */
    override suspend fun updateUnreadCount(id: ConversationId, count: Int): Result<Unit> {
        database.transaction { queries.updateConversationUnreadCount(count.toLong(), id.value) }
        return Result.success(Unit)
    }

    /**
     * Any non-null draft is refused before the database is touched. A null draft clears the column
     * and reruns the same legacy deletion that init runs.
     */
    override suspend fun updateDraft(id: ConversationId, draft: String?): Result<Unit> {
        if (draft != null) return Result.failure(UnsupportedOperationException("Draft persistence is disabled"))
        database.transaction { queries.secureLegacyDeletion(); queries.updateConversationDraft(null, id.value) }
        return Result.success(Unit)
    }

    /**
     * Loads every message of the conversation, drops those deleted FOR_ME, then applies offset and
     * limit to the visible list. Example: m1 to m5 with m2 deleted for me, offset 1 and limit 2
     * give m3 and m4.
     */
    suspend fun getVisibleByConversation(conversationId: ConversationId, limit: Int, offset: Int): Result<List<Message>> {
        // Negative paging values throw IllegalArgumentException directly rather than returning a
        // failed Result.
        require(limit >= 0 && offset >= 0)
        val messages = database.transactionWithResult { queries.selectMessagesByConversation(conversationId.value).executeAsList().map { it.toDomain() }.filterNot { it.deletedScope == DeleteScope.FOR_ME }.drop(offset).take(limit) }
        return Result.success(messages)
    }

    /**
     * Pages over all rows, including ones deleted FOR_ME. Only rows inside the page are converted
     * to domain objects.
     */
    override suspend fun getByConversation(conversationId: ConversationId, limit: Int, offset: Int): Result<List<Message>> {
        require(limit >= 0 && offset >= 0)
        val list = mutableListOf<Message>()
        database.transaction { queries.selectMessagesByConversation(conversationId.value).executeAsList().drop(offset).take(limit).forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * An unknown message id yields success(null).
     */
    override suspend fun getById(id: MessageId): Result<Message?> {
        var message: Message? = null
        database.transaction { message = queries.selectMessageById(id.value).executeAsOneOrNull()?.toDomain() }
        return Result.success(message)
    }

    /**
     * Plaintext-cache columns are null when the cache is absent. Reactions and the four metadata
     * lists are stored as JSON text.
     */
    override suspend fun insert(message: Message): Result<Message> {
        database.transaction {
            queries.insertMessage(message.messageId.value, message.conversationId.value, message.senderDeviceId.value, message.sentAt.toEpochMilliseconds(), message.receivedAt.toEpochMilliseconds(), message.envelope, message.plaintextCache?.content, message.plaintextCache?.mediaReferences?.let { json.encodeToString(it) }, message.plaintextCache?.encryptedWith, message.type.ordinal.toLong(), message.status.ordinal.toLong(), message.replyTo?.value, message.editRevision.toLong(), message.disappearingTimerSeconds?.toLong(), message.deletedAt?.toEpochMilliseconds(), message.deletedScope?.ordinal?.toLong(), if (message.synced) 1 else 0, json.encodeToString(message.reactions), json.encodeToString(message.metadata.mentions), json.encodeToString(message.metadata.links), json.encodeToString(message.metadata.hashtags), json.encodeToString(message.metadata.languageHints))
        }
        return Result.success(message)
    }

    /**
     * Takes the same argument list as insertMessage, with the id first. There is no existence
     * check, so an unknown id returns success.
     */
    override suspend fun update(message: Message): Result<Message> {
        database.transaction {
            queries.updateMessage(message.messageId.value, message.conversationId.value, message.senderDeviceId.value, message.sentAt.toEpochMilliseconds(), message.receivedAt.toEpochMilliseconds(), message.envelope, message.plaintextCache?.content, message.plaintextCache?.mediaReferences?.let { json.encodeToString(it) }, message.plaintextCache?.encryptedWith, message.type.ordinal.toLong(), message.status.ordinal.toLong(), message.replyTo?.value, message.editRevision.toLong(), message.disappearingTimerSeconds?.toLong(), message.deletedAt?.toEpochMilliseconds(), message.deletedScope?.ordinal?.toLong(), if (message.synced) 1 else 0, json.encodeToString(message.reactions), json.encodeToString(message.metadata.mentions), json.encodeToString(message.metadata.links), json.encodeToString(message.metadata.hashtags), json.encodeToString(message.metadata.languageHints))
        }
        return Result.success(message)
    }

    /**
     * For-everyone and for-me deletions go to different queries. What each query removes or marks
     * is defined in SQL.
     */
    override suspend fun delete(id: MessageId, scope: DeleteScope): Result<Unit> {
        database.transaction {
            when (scope) {
                DeleteScope.FOR_EVERYONE -> queries.secureDeleteMessage(id.value)
                DeleteScope.FOR_ME -> queries.secureSoftDeleteMessage(id.value)
            }
        }
        return Result.success(Unit)
    }

    /**
     * Status is stored as its ordinal, so the MessageStatus order must stay stable.
     */
    override suspend fun updateStatus(id: MessageId, status: MessageStatus): Result<Unit> {
        database.transaction { queries.updateMessageStatus(status.ordinal.toLong(), id.value) }
        return Result.success(Unit)
    }

    /**
     * The whole reaction map is re-serialized and replaces the stored column. It is not merged.
     */
    override suspend fun updateReactions(id: MessageId, reactions: Map<String, List<DeviceId>>): Result<Unit> {
        database.transaction { queries.updateMessageReactions(json.encodeToString(reactions), id.value) }
        return Result.success(Unit)
    }

    /**
     * The search text is passed to the query unchanged, and the matching rules live in SQL.
     */
    override suspend fun search(conversationId: ConversationId, query: String): Result<List<Message>> {
        val list = mutableListOf<Message>()
        database.transaction { queries.searchMessages(conversationId.value, query).executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Returns the rows the unsynced query selects, converted in one transaction.
     */
    override suspend fun getUnsynced(): Result<List<Message>> {
        val list = mutableListOf<Message>()
        database.transaction { queries.selectUnsyncedMessages().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * All ids are marked in one transaction, so either all are marked or none are. An empty list
     * commits without changes.
     */
    override suspend fun markSynced(ids: List<MessageId>): Result<Unit> {
        database.transaction { ids.forEach { queries.markMessageSynced(it.value) } }
        return Result.success(Unit)
    }

    /**
     * Reads all contact rows in one transaction.
     */
    override suspend fun getAllContacts(): Result<List<Contact>> {
        val list = mutableListOf<Contact>()
        database.transaction { queries.selectAllContacts().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * An unknown contact id yields success(null).
     */
    override suspend fun getById(id: ContactId): Result<Contact?> {
        var contact: Contact? = null
        database.transaction { contact = queries.selectContactById(id.value).executeAsOneOrNull()?.toDomain() }
        return Result.success(contact)
    }

    /**
     * The hashed phone value is stored as given. Booleans are stored as 1 or 0.
     */
    override suspend fun insert(contact: Contact): Result<Contact> {
        database.transaction { queries.insertContact(contact.contactId.value, contact.ownerUserId.value, contact.contactUserId?.value, contact.phoneHash, contact.displayName, contact.avatarUri, contact.addedAt.toEpochMilliseconds(), contact.source.ordinal.toLong(), if (contact.blocked) 1 else 0, if (contact.favorite) 1 else 0) }
        return Result.success(contact)
    }

    /**
     * No existence check before the update.
     */
    override suspend fun update(contact: Contact): Result<Contact> {
        database.transaction { queries.updateContact(contact.contactId.value, contact.ownerUserId.value, contact.contactUserId?.value, contact.phoneHash, contact.displayName, contact.avatarUri, contact.addedAt.toEpochMilliseconds(), contact.source.ordinal.toLong(), if (contact.blocked) 1 else 0, if (contact.favorite) 1 else 0) }
        return Result.success(contact)
    }

    /**
     * Deletes the contact row only.
     */
    override suspend fun delete(id: ContactId): Result<Unit> {
        database.transaction { queries.deleteContact(id.value) }
        return Result.success(Unit)
    }

    /**
     * Query text is passed through to SQL as is.
     */
    override suspend fun search(query: String): Result<List<Contact>> {
        val list = mutableListOf<Contact>()
        database.transaction { queries.searchContacts(query).executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Blocked selection is decided by the query.
     */
    override suspend fun getBlocked(): Result<List<Contact>> {
        val list = mutableListOf<Contact>()
        database.transaction { queries.selectBlockedContacts().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Reads all device rows.
     */
    override suspend fun getAllDevices(): Result<List<Device>> {
        val list = mutableListOf<Device>()
        database.transaction { queries.selectAllDevices().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Also used indirectly: validateMember and createBackup check device existence with the same
     * query.
     */
    override suspend fun getById(id: DeviceId): Result<Device?> {
        var device: Device? = null
        database.transaction { device = queries.selectDeviceById(id.value).executeAsOneOrNull()?.toDomain() }
        return Result.success(device)
    }

    /**
     * The seven permission flags become separate 1 or 0 columns. Status and platform are stored as
     * ordinals.
     */
    override suspend fun insert(device: Device): Result<Device> {
        database.transaction { queries.insertDevice(device.deviceId.value, device.userId.value, device.platform.ordinal.toLong(), device.deviceName, device.identityKeyPublic, device.signedPreKeyPublic, device.preKeyBundle, device.linkedAt.toEpochMilliseconds(), device.lastActiveAt.toEpochMilliseconds(), device.status.ordinal.toLong(), if (device.permissions.sendMessages) 1 else 0, if (device.permissions.receiveCalls) 1 else 0, if (device.permissions.syncHistory) 1 else 0, if (device.permissions.manageContacts) 1 else 0, if (device.permissions.manageDevices) 1 else 0, if (device.permissions.changeRecovery) 1 else 0, if (device.permissions.viewAudit) 1 else 0) }
        return Result.success(device)
    }

    /**
     * Same column list as insertDevice.
     */
    override suspend fun update(device: Device): Result<Device> {
        database.transaction { queries.updateDevice(device.deviceId.value, device.userId.value, device.platform.ordinal.toLong(), device.deviceName, device.identityKeyPublic, device.signedPreKeyPublic, device.preKeyBundle, device.linkedAt.toEpochMilliseconds(), device.lastActiveAt.toEpochMilliseconds(), device.status.ordinal.toLong(), if (device.permissions.sendMessages) 1 else 0, if (device.permissions.receiveCalls) 1 else 0, if (device.permissions.syncHistory) 1 else 0, if (device.permissions.manageContacts) 1 else 0, if (device.permissions.manageDevices) 1 else 0, if (device.permissions.changeRecovery) 1 else 0, if (device.permissions.viewAudit) 1 else 0) }
        return Result.success(device)
    }

    /**
     * Only the device row is deleted. Participant and backup rows are left to the schema.
     */
    override suspend fun delete(id: DeviceId): Result<Unit> {
        database.transaction { queries.deleteDevice(id.value) }
        return Result.success(Unit)
    }

    /**
     * Which devices count as active is decided by the query.
     */
    override suspend fun getActive(): Result<List<Device>> {
        val list = mutableListOf<Device>()
        database.transaction { queries.selectActiveDevices().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Each row goes through readCall, so one call with legacy or unreadable references makes the
     * whole call propagate an exception.
     */
    override suspend fun getAllCalls(): Result<List<Call>> {
        val list = mutableListOf<Call>()
        database.transaction { queries.selectAllCalls().executeAsList().forEach { list.add(readCall(it)) } }
        return Result.success(list)
    }

    /**
     * An unknown call id yields success(null).
     */
    override suspend fun getById(id: CallId): Result<Call?> {
        var call: Call? = null
        database.transaction { call = queries.selectCallById(id.value).executeAsOneOrNull()?.let { readCall(it) } }
        return Result.success(call)
    }

    /**
     * The reference ids are also written inline so readCall can cross-check them against the
     * protected blob.
     */
    override suspend fun insert(call: Call): Result<Call> {
        persistCall(call) { queries.insertCall(call.callId.value, call.type.ordinal.toLong(), call.initiatorDeviceId.value, call.startedAt.toEpochMilliseconds(), call.connectedAt?.toEpochMilliseconds(), call.endedAt?.toEpochMilliseconds(), call.endReason.ordinal.toLong(), call.recordingRef?.recordingId, call.transcriptRef?.transcriptId, call.summaryRef?.summaryId, json.encodeToString(call.metadata.iceServers), call.metadata.sfuEndpoint, call.metadata.e2eeKeyFingerprint, call.metadata.qualityMetrics?.avgLatencyMs, call.metadata.qualityMetrics?.packetLossPercent?.toDouble(), call.metadata.qualityMetrics?.jitterMs) }
        return Result.success(call)
    }

    override suspend fun update(call: Call): Result<Call> {
        // The existence check runs inside writeRow, in the transaction and after participant
        // validation. An unknown call throws, and the freshly written blob is deleted.
        persistCall(call) { requireNotNull(queries.selectCallById(call.callId.value).executeAsOneOrNull()) { "Unknown call" }; queries.updateCall(call.type.ordinal.toLong(), call.initiatorDeviceId.value, call.startedAt.toEpochMilliseconds(), call.connectedAt?.toEpochMilliseconds(), call.endedAt?.toEpochMilliseconds(), call.endReason.ordinal.toLong(), call.recordingRef?.recordingId, call.transcriptRef?.transcriptId, call.summaryRef?.summaryId, json.encodeToString(call.metadata.iceServers), call.metadata.sfuEndpoint, call.metadata.e2eeKeyFingerprint, call.metadata.qualityMetrics?.avgLatencyMs, call.metadata.qualityMetrics?.packetLossPercent?.toDouble(), call.metadata.qualityMetrics?.jitterMs, call.callId.value) }
        return Result.success(call)
    }

    /**
     * The storage key is captured and the database rows removed in one transaction, then the blob
     * is deleted after commit. If a key exists but storage is missing, requireNotNull throws after
     * the rows are already gone.
     */
    override suspend fun delete(id: CallId): Result<Unit> {
        val replaced = Ref.ObjectRef<String?>()
        database.transaction { replaced.element = queries.selectCallReferenceStorage(id.value).executeAsOneOrNull(); queries.secureDeleteCallReferences(id.value) }
        replaced.element?.let { requireNotNull(referenceStorage).delete(it) }
        return Result.success(Unit)
    }

    /**
     * All recent rows are loaded, and only the first limit rows go through readCall. A limit of 0
     * returns an empty list.
     */
    override suspend fun getRecent(limit: Int): Result<List<Call>> {
        require(limit >= 0)
        val list = mutableListOf<Call>()
        database.transaction { queries.selectRecentCalls().executeAsList().take(limit).forEach { list.add(readCall(it)) } }
        return Result.success(list)
    }

    /**
     * An unknown media id yields success(null).
     */
    override suspend fun getById(id: MediaId): Result<MediaRef?> {
        var media: MediaRef? = null
        database.transaction { media = queries.selectMediaById(id.value).executeAsOneOrNull()?.toDomain() }
        return Result.success(media)
    }

    /**
     * The media encryption key is written to the media row with the other fields.
     */
    override suspend fun insert(media: MediaRef): Result<MediaRef> {
        database.transaction { queries.insertMedia(media.mediaId.value, media.conversationId.value, media.messageId?.value, media.type.ordinal.toLong(), media.mimeType, media.sizeBytes, media.sha256, media.encryptedBlobUri, media.thumbnailUri, media.width?.toLong(), media.height?.toLong(), media.durationMs, media.uploadedAt.toEpochMilliseconds(), media.uploadStatus.ordinal.toLong(), media.encryptionKey) }
        return Result.success(media)
    }

    /**
     * Same column list as insertMedia.
     */
    override suspend fun update(media: MediaRef): Result<MediaRef> {
        database.transaction { queries.updateMedia(media.mediaId.value, media.conversationId.value, media.messageId?.value, media.type.ordinal.toLong(), media.mimeType, media.sizeBytes, media.sha256, media.encryptedBlobUri, media.thumbnailUri, media.width?.toLong(), media.height?.toLong(), media.durationMs, media.uploadedAt.toEpochMilliseconds(), media.uploadStatus.ordinal.toLong(), media.encryptionKey) }
        return Result.success(media)
    }

    /**
     * Removes only the media row, with no cleanup of the blob or thumbnail URIs.
     */
    override suspend fun delete(id: MediaId): Result<Unit> {
        database.transaction { queries.deleteMedia(id.value) }
        return Result.success(Unit)
    }

    /**
     * Returns media rows selected by conversation id.
     */
    override suspend fun getByConversation(conversationId: ConversationId): Result<List<MediaRef>> {
        val list = mutableListOf<MediaRef>()
        database.transaction { queries.selectMediaByConversation(conversationId.value).executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Returns media rows selected by message id.
     */
    override suspend fun getByMessage(messageId: MessageId): Result<List<MediaRef>> {
        val list = mutableListOf<MediaRef>()
        database.transaction { queries.selectMediaByMessage(messageId.value).executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Sync state is keyed by the pair of device and conversation.
     */
    override suspend fun getSyncState(deviceId: DeviceId, conversationId: ConversationId): Result<SyncState?> {
        var state: SyncState? = null
        database.transaction { state = queries.selectSyncState(deviceId.value, conversationId.value).executeAsOneOrNull()?.toDomain() }
        return Result.success(state)
    }

    /**
     * The vector clock and pending operations are stored as JSON. Upsert semantics come from the
     * query.
     */
    override suspend fun upsertSyncState(state: SyncState): Result<SyncState> {
        database.transaction { queries.upsertSyncState(state.deviceId.value, state.conversationId.value, state.merkleRoot, json.encodeToString(state.vectorClock), state.lastSyncedAt.toEpochMilliseconds(), json.encodeToString(state.pendingOperations)) }
        return Result.success(state)
    }

    /**
     * The initial acknowledgement set is stored as JSON.
     */
    override suspend fun addOperation(operation: SyncOperation): Result<SyncOperation> {
        database.transaction { queries.insertSyncOperation(operation.operationId, operation.type.ordinal.toLong(), operation.targetId, operation.payload, operation.timestamp.toEpochMilliseconds(), json.encodeToString(operation.acknowledgedBy)) }
        return Result.success(operation)
    }

    /**
     * Adds one device to the stored set inside a transaction and writes it back sorted by id
     * value, so the text is the same whatever order devices acknowledge in. Example: {d2} plus d1
     * is stored as d1, d2. Acknowledging twice changes nothing, and an unknown op throws
     * IllegalStateException.
     */
    override suspend fun acknowledgeOperation(opId: String, deviceId: DeviceId): Result<Unit> {
        database.transaction {
            val current = checkNotNull(queries.selectSyncOperationById(opId).executeAsOneOrNull()) { "Unknown sync operation" }
            val acknowledgements = (json.decodeFromString<Set<DeviceId>>(current.acknowledged_by) + deviceId)
                .sortedBy { it.value }
            queries.acknowledgeSyncOperation(json.encodeToString(acknowledgements), opId)
        }
        return Result.success(Unit)
    }

    /**
     * Every operation is loaded and its JSON decoded in Kotlin. The operations this device has not
     * yet acknowledged are kept.
     */
    override suspend fun getPendingOperations(deviceId: DeviceId): Result<List<SyncOperation>> {
        val list = mutableListOf<SyncOperation>()
        database.transaction { queries.selectAllSyncOperations().executeAsList().filter { deviceId !in json.decodeFromString<Set<DeviceId>>(it.acknowledged_by) }.forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Instants are stored as epoch milliseconds and attempts as a Long.
     */
    override suspend fun enqueue(item: OutboundQueueItem): Result<OutboundQueueItem> {
        database.transaction { queries.insertOutboundQueueItem(item.id, item.payload, item.attempts.toLong(), item.nextRetryAt.toEpochMilliseconds(), item.createdAt.toEpochMilliseconds()) }
        return Result.success(item)
    }

    /**
     * Reads the first pending item and runs the dequeue query only when one exists, both in one
     * transaction. An empty queue returns success(null) with no write.
     */
    override suspend fun dequeue(): Result<OutboundQueueItem?> {
        val result = Ref.ObjectRef<OutboundQueueItem?>()
        database.transaction {
            result.element = queries.selectPendingOutboundQueueItems().executeAsList().firstOrNull()?.toDomain()
            if (result.element != null) queries.dequeueOutboundQueueItem()
        }
        return Result.success(result.element)
    }

    /**
     * Writes the item's full state back through the requeue query.
     */
    override suspend fun requeue(item: OutboundQueueItem): Result<OutboundQueueItem> {
        database.transaction { queries.requeueOutboundQueueItem(item.id, item.payload, item.attempts.toLong(), item.nextRetryAt.toEpochMilliseconds(), item.createdAt.toEpochMilliseconds()) }
        return Result.success(item)
    }

    /**
     * Unknown ids complete with success.
     */
    override suspend fun remove(id: String): Result<Unit> {
        database.transaction { queries.removeOutboundQueueItem(id) }
        return Result.success(Unit)
    }

    /**
     * The order and the pending filter come from the query.
     */
    override suspend fun getPending(): Result<List<OutboundQueueItem>> {
        val list = mutableListOf<OutboundQueueItem>()
        database.transaction { queries.selectPendingOutboundQueueItems().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Updates only the attempt count and next retry time.
     */
    override suspend fun updateAttempts(id: String, attempts: Int, nextRetryAt: Instant): Result<Unit> {
        database.transaction { queries.updateOutboundQueueAttempts(attempts.toLong(), nextRetryAt.toEpochMilliseconds(), id) }
        return Result.success(Unit)
    }

    /**
     * Identity keys are stored by purpose through the identity helper.
     */
    override suspend fun storeIdentityKey(purpose: String, keyMaterial: ByteArray): Result<Unit> = secureIdentities.create(purpose, keyMaterial)

    override suspend fun getIdentityKey(purpose: String): Result<ByteArray?> = secureIdentities.read(purpose)

    /**
     * Sessions are keyed by conversation and sender device.
     */
    override suspend fun storeSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId, session: Session): Result<Unit> = secureKeys.storeSession(conversationId, senderDeviceId, session)

    override suspend fun getSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId): Result<Session?> = secureKeys.getSession(conversationId, senderDeviceId)

    /**
     * Sender keys are keyed by group and sender device.
     */
    override suspend fun storeSenderKey(groupId: GroupId, senderDeviceId: DeviceId, senderKey: SenderKey): Result<Unit> = secureKeys.storeSenderKey(groupId, senderDeviceId, senderKey)

    override suspend fun getSenderKey(groupId: GroupId, senderDeviceId: DeviceId): Result<SenderKey?> = secureKeys.getSenderKey(groupId, senderDeviceId)

    /**
     * Always fails without touching any state.
     */
    override suspend fun rotateKeys(newMasterKey: ByteArray): Result<Unit> = Result.failure(UnsupportedOperationException("Use the authorized identity lifecycle replacement operation"))

    /**
     * Reads all consent records.
     */
    override suspend fun getAllConsents(): Result<List<ConsentRecord>> {
        val list = mutableListOf<ConsentRecord>()
        database.transaction { queries.selectAllConsentRecords().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Looks up one record by capability name, returning success(null) when absent.
     */
    override suspend fun get(capability: String): Result<ConsentRecord?> {
        var record: ConsentRecord? = null
        database.transaction { record = queries.selectConsentRecord(capability).executeAsOneOrNull()?.toDomain() }
        return Result.success(record)
    }

    /**
     * Has two guards. A capability starting with "legal:" is refused before the database is
     * touched. Inside the transaction, an existing record whose type is LEGAL cannot be
     * overwritten. A new consent id reads as null and passes.
     */
    override suspend fun upsert(record: ConsentRecord): Result<ConsentRecord> {
        require(!record.capability.startsWith("legal:")) { "Legal acceptance uses the append-only legal lifecycle" }
        database.transaction {
            require(queries.selectConsentType(record.consentId).executeAsOneOrNull() != "LEGAL") { "Legal acceptance is immutable" }
            queries.upsertConsentRecord(record.consentId, record.userId.value, record.capability, record.mode.ordinal.toLong(), json.encodeToString(record.dataCategories), record.grantedAt.toEpochMilliseconds(), record.revokedAt?.toEpochMilliseconds(), record.policyVersion.toLong())
        }
        return Result.success(record)
    }

    /**
     * Revocation is addressed by capability. The given categories are stored as JSON.
     */
    override suspend fun revoke(capability: String, dataCategories: Set<String>): Result<Unit> {
        database.transaction { queries.revokeConsentRecord(json.encodeToString(dataCategories), capability) }
        return Result.success(Unit)
    }

    /**
     * Wrapped in runCatching, so validation, storage and database errors all return
     * Result.failure. Order: validate the manifest, write the blob, then in one transaction check
     * the device and insert the backup and blob-reference rows, deleting the blob if that throws.
     */
    override suspend fun createBackup(backup: EncryptedBackup): Result<BackupId> = runCatching {
        // Version and schema version must be at least 1. For example 0 throws before any storage
        // is written.
        require(backup.manifest.version > 0 && backup.manifest.schemaVersion > 0)
        require(backup.manifest.salt.isNotEmpty() && backup.manifest.encryptedKey.isNotEmpty() && backup.manifest.signature.isNotEmpty())
        val storage = checkNotNull(backupBlobs) { "Encrypted backup storage not configured" }
        // The id is random and independent of the blob reference that storage returns.
        val id = BackupId(UUID.randomUUID().toString())
        // The blob is written before the device is checked, so an unknown device still writes the
        // blob and then deletes it in the catch block.
        val reference = storage.write(backup)
        try {
            database.transaction {
                requireNotNull(queries.selectDeviceById(backup.manifest.deviceId.value).executeAsOneOrNull()) { "Unknown backup device" }
                queries.insertBackup(id.value, backup.manifest.createdAt.toEpochMilliseconds(), backup.manifest.deviceId.value, backup.payload.size.toLong(), backup.manifest.version.toLong())
                queries.insertBackupBlobRef(id.value, reference)
            }
        } catch (exception: Exception) {
            // Remove the already written blob so a failed insert leaves no orphan.
            try { storage.delete(reference) } catch (cleanupFailure: Exception) { exception.addSuppressed(cleanupFailure) }
            throw exception
        }
        id
    }
    /**
     * An unknown id yields success(null). A backup row without a blob reference, or missing
     * storage, becomes a failure. The blob is read inside the transaction.
     */
    override suspend fun getBackup(id: BackupId): Result<EncryptedBackup?> = runCatching {
        val ref = Ref.ObjectRef<EncryptedBackup?>()
        database.transaction { val row = queries.selectBackup(id.value).executeAsOneOrNull(); ref.element = row?.let { checkNotNull(backupBlobs) { "Encrypted backup storage not configured" }.read(requireNotNull(queries.selectBackupBlobRef(id.value).executeAsOneOrNull())) } }
        ref.element
    }
    /**
     * Reads only metadata rows, so it works without backupBlobs.
     */
    override suspend fun listBackups(): Result<List<BackupMetadata>> {
        val list = mutableListOf<BackupMetadata>()
        database.transaction { queries.selectAllBackups().executeAsList().forEach { list.add(it.toDomain()) } }
        return Result.success(list)
    }

    /**
     * Captures the blob reference and deletes the backup rows in one transaction, then deletes the
     * blob after commit. An unknown id leaves storage untouched.
     */
    override suspend fun deleteBackup(id: BackupId): Result<Unit> = runCatching {
        val ref = Ref.ObjectRef<String?>()
        database.transaction { ref.element = queries.selectBackupBlobRef(id.value).executeAsOneOrNull(); queries.deleteBackup(id.value) }
        ref.element?.let { requireNotNull(backupBlobs).delete(it) }
        Unit
    }

}
