/*
 * Builds one shared set of long-lived services (crypto provider, device trust, identity lifecycle,
 * privacy, message expiry, repositories) over a single database and a protected service store, and
 * then builds feature services from them on request. open checks that the storages are separate,
 * binds the store to the account, wipes local data and fails if this device is recorded as
 * revoked, migrates and checks identity records, and only then builds the container. Each factory
 * method returns a new instance that shares `state`, `trust` and `database` with all the others.
 * Several factories call messaging(transport) themselves, so each of those services gets its own
 * messaging service.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.EncryptedBackupBlobStore
import com.daldato.shared.data.RepositoriesFactory
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.SecureIdentityPersistence
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.ModelWorkspace
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedMessageRepository
import com.daldato.shared.messaging.EncryptedTransport
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/**
 * The constructor is private, so instances come only from open, after its revocation and identity
 * checks have passed.
 */
class ApplicationServices private constructor(
    val crypto: LibSignalMessagingProvider,
    val trust: DeviceTrustService,
    val identities: IdentityLifecycleService,
    val privacy: PrivacyService,
    val expiry: MessageExpiryService,
    val repositories: RepositoriesImpl,
    private val database: SaatvaDatabase,
    private val state: LocalServiceStore,
    private val now: () -> Long,
) {
    @Volatile var verifyPeersOnEstablish = true
        internal set

    /**
     * With no DeltaSyncService passed, the self-message service receives null for it.
     */
    fun selfMessages(service: DeltaSyncService? = null) =
        SelfMessageService(state, trust, crypto.deviceId, service, now)

    fun deletions(transport: EncryptedTransport, directory: GroupDirectory? = null): MessageDeletionService {
        // Without a directory, groups is null: mayDelete then yields false, ensureDeletionContext
        // throws SecurityException, and deletionRecipients yields an empty list.
        val groups = directory?.let { groups(transport, it) }
        return MessageDeletionService(
            database, repositories, state, crypto, trust, privacy, transport, now,
            { conversation, actor, original -> groups?.mayDelete(conversation, actor, original) == true },
            { id, association, actor ->
                val group = groups ?: throw SecurityException("Group directory unavailable")
                // Deletion context is checked only through a group service built from the given
                // directory, never through a default.
                group.ensureDeletionContext(id, association, actor)
            },
            { conversation -> groups?.deletionRecipients(conversation).orEmpty() },
        )
    }

    /**
     * The workspace shares the service store and trust with the other services and is tied to this
     * device's id.
     */
    fun models(backend: GovernedModelBackend): ModelWorkspace =
        GovernedModelWorkspace(state, trust, crypto.deviceId, backend)

    /**
     * The wrapped messaging service is a new one that uses the default flags: holdUnknownSenders
     * false and verifyOnEstablish from verifyPeersOnEstablish.
     */
    fun accountMessaging(transport: EncryptedTransport) =
        MultiDeviceMessagingService(messaging(transport), trust, state)

    /**
     * Passing `this` lets the private-group service call back into this container.
     */
    fun privateGroups(
        groups: GroupMessagingService,
        backend: PrivateGroupBackend,
        spool: TransactionalSecureStorage,
        changes: Flow<Long>,
        changed: () -> Unit,
    ) = PrivateGroupApplicationService(
        groups, backend, trust, repositories, state, spool, changes, changed, this,
    )

    /**
     * Each call builds a new service. authorizeHistory throws if this device is not active and is
     * true only when this device is listed under its own account. authorizeConversation needs the
     * stored type to equal the ONE_TO_ONE ordinal, both devices known to trust, and each device
     * listed under its own user. Reordering ConversationType changes that match.
     */
    fun messaging(
        transport: EncryptedTransport,
        holdUnknownSenders: Boolean = false,
        verifyOnEstablish: Boolean = verifyPeersOnEstablish,
    ) = ApplicationMessagingService(
        crypto, transport, EncryptedMessageRepository(database), repositories,
        trust, privacy, expiry, state,
        authorizeHistory = { conversation ->
            val account = trust.requireActive(crypto.deviceId).userId
            database.saatvaDatabaseQueries.selectConversationParticipantDevices(
                conversation.value, account.value,
            ).executeAsList().any { it.device_id == crypto.deviceId.value }
        },
        holdUnknownSenders = holdUnknownSenders,
        verifyOnEstablish = verifyOnEstablish,
        authorizeConversation = { conversation, peer ->
            val queries = database.saatvaDatabaseQueries
            val metadata = queries.selectConversationById(conversation.value).executeAsOneOrNull()
            val peerDevice = trust.device(peer)
            val localDevice = trust.device(crypto.deviceId)
            metadata?.type == ConversationType.ONE_TO_ONE.ordinal.toLong() &&
                peerDevice != null && localDevice != null &&
                listOf(localDevice.userId to crypto.deviceId, peerDevice.userId to peer).all {
                    (participantUser, participantDevice) ->
                    queries.selectConversationParticipantDevices(
                        conversation.value, participantUser.value,
                    ).executeAsList().any { it.device_id == participantDevice.value }
                }
        },
    )

    /**
     * The callbacks are: an account counts as known only when its settings row exists; discovered
     * peers are provisioned with the current time from now(); and deletions are projected into the
     * database and store.
     */
    fun synchronization(transport: EncryptedTransport) =
        DeltaSyncService(
            crypto, transport, state, trust, privacy, repositories, expiry, now,
            { account -> database.saatvaDatabaseQueries.selectAccountSettings(account.value).executeAsOneOrNull() != null },
            { account -> provisionDiscoveredPeer(account, now()) },
            { deletion -> projectDeletion(database, state, crypto, deletion) },
        )

    /**
     * Call signalling uses the same service store and trust as messaging, with no messaging
     * service of its own.
     */
    fun signalling(transport: EncryptedTransport) =
        CallSignallingService(crypto, transport, state, trust, privacy, now)

    /**
     * The read-state service gets its own new messaging service, not one shared with other
     * callers.
     */
    fun readStates(transport: EncryptedTransport) =
        ReadStateService(crypto, transport, trust, privacy, repositories, expiry, messaging(transport))

    /**
     * Each call builds a new group service over the given directory; deletions builds its own in
     * the same way.
     */
    fun groups(transport: EncryptedTransport, directory: GroupDirectory) =
        GroupMessagingService(crypto, transport, trust, privacy, state, directory, repositories, now, expiry)

    /**
     * The store passed as directory is used in place of this container's own `state`.
     */
    fun communities(
        directory: LocalServiceStore,
        groups: GroupMessagingService,
    ) = CommunityService(directory, trust, crypto, groups, now)

    /**
     * The attachment factories each build a separate service over the same blobs, spool and
     * service store.
     */
    fun attachments(blobs: EncryptedAttachmentStore, spool: TransactionalSecureStorage) =
        AttachmentService(blobs, spool, state)

    fun chunkedAttachments(blobs: EncryptedAttachmentStore, spool: TransactionalSecureStorage) =
        ChunkedAttachmentService(blobs, spool, state)

    fun attachmentRetention(blobs: EncryptedAttachmentStore, spool: TransactionalSecureStorage) =
        AttachmentRetentionService(blobs, spool, state)

    /**
     * The messaging service inside is newly built, so it is separate from any the caller already
     * holds.
     */
    fun chunkedAttachmentMessages(
        attachments: ChunkedAttachmentService,
        transport: EncryptedTransport,
    ) = ChunkedAttachmentMessagingService(attachments, messaging(transport))

    fun attachmentMessages(
        attachments: AttachmentService,
        transport: EncryptedTransport,
    ) = AttachmentMessagingService(attachments, messaging(transport))

    /**
     * This builds a chain of three new objects: attachmentMessages, which in turn calls
     * messaging(transport).
     */
    fun voiceMessages(attachments: AttachmentService, transport: EncryptedTransport) =
        VoiceMessageService(attachments, attachmentMessages(attachments, transport))

    /**
     * After a restore, the expiry service's cleanup runs.
     */
    fun backups(blobs: EncryptedBackupBlobStore) =
        BackupService(
            database, repositories, state, crypto, trust, blobs, now,
            onRestored = { expiry.cleanup() },
        )

    /**
     * The group directory and community store are optional and are passed through as null when
     * absent.
     */
    fun search(
        transport: EncryptedTransport,
        groups: GroupDirectory? = null,
        communities: LocalServiceStore? = null,
    ) = PrivateSearchService(
        state, repositories, trust, expiry, messaging(transport), groups, communities,
    )

    /**
     * The local processor, the enhanced proxy and the group service may each be null; a new
     * messaging service is built for this call.
     */
    fun cognitive(
        transport: EncryptedTransport,
        local: OnDeviceCognitiveProcessor? = null,
        enhanced: EnhancedPrivacyProxy? = null,
        groups: GroupMessagingService? = null,
    ) = CognitiveApplicationService(
        state, trust, repositories, messaging(transport), expiry, now, local, enhanced, groups,
    )

    /**
     * The assistant gets a messaging service separate from the one held inside the cognitive
     * service passed in.
     */
    fun assistant(
        transport: EncryptedTransport,
        cognitive: CognitiveApplicationService,
        search: PrivateSearchService,
    ) = SaatvaAssistantService(state, cognitive, search, messaging(transport), trust, now)

    /**
     * The recording capture is optional, and the attachment messaging built here wraps a new
     * messaging service.
     */
    fun recordings(
        transport: EncryptedTransport,
        attachments: AttachmentService,
        capture: AuthorizedRecordingCapture? = null,
    ) = CallRecordingService(
        state, trust, crypto, attachments, attachmentMessages(attachments, transport),
        now, capture,
    )

    /**
     * With no provider given, the payment service receives null.
     */
    fun payments(provider: PaymentProvider? = null) =
        PaymentService(state, trust, provider, now)

    /**
     * The defaults are a null WebRTC factory, no ICE servers and a null submit callback;
     * groupMedia requires all of these.
     */
    fun media(
        transport: EncryptedTransport,
        factory: NativeWebRtcFactory? = null,
        servers: List<IceServer> = emptyList(),
        submit: (suspend (String, ByteArray) -> Unit)? = null,
    ) = WebRtcMediaService(
        crypto, transport, trust, privacy, state, factory, servers, now, submit,
    )

    fun groupMedia(
        transport: EncryptedTransport,
        factory: NativeWebRtcFactory,
        servers: List<IceServer>,
        currentRoom: () -> GroupCallRoom,
        submit: suspend (String, ByteArray) -> Unit,
    ) = GroupWebRtcMediaService(
        crypto, transport, trust, privacy, state, factory, servers, now, currentRoom, submit,
    )

    /**
     * The recovery service is passed in and not built here.
     */
    fun securityOperations(recovery: RetentionRecoveryService) =
        SecurityOperationsService(database, state, trust, recovery)

    /**
     * The linking service gets its own new DeltaSyncService built on the same transport.
     */
    fun linking(transport: EncryptedTransport) =
        DeviceLinkingService(trust, crypto, transport, synchronization(transport))

    /**
     * configurationMode defaults to PRODUCTION, and the identity backend may be null.
     */
    fun onboarding(
        documents: LegalDocumentSource,
        identity: IdentityOnboardingBackend? = null,
        configurationMode: LegalConfigurationMode = LegalConfigurationMode.PRODUCTION,
    ) = OnboardingService(database, trust, crypto, documents, identity, now, configurationMode)

    /**
     * The id must survive a UUID round trip unchanged, so only canonical lowercase, zero-padded
     * forms pass. "123E4567-E89B-12D3-A456-426614174000" fails because toString lowercases it. A
     * string that is not a UUID at all also throws IllegalArgumentException.
     */
    internal fun provisionDiscoveredPeer(user: UserId, now: Long) {
        require(UUID.fromString(user.value).toString() == user.value)
        // Both timestamps are set to now, and the label is built from the id. The language is
        // stored as the ENG ordinal, so reordering LanguageCode changes the stored value.
        database.saatvaDatabaseQueries.provisionVerifiedAccount(
            user.value,
            "discovered-peer:${user.value}",
            now,
            now,
            LanguageCode.ENG.ordinal.toLong(),
        )
    }

    /**
     * The steps are: import the signed registry, copy every device of the primary's account into
     * repositories, then repoint that account's participant entries in one-to-one conversations.
     */
    suspend fun applyRecipientRegistry(primary: DeviceId, signed: SignedDeviceRegistry): Result<Unit> =
        result {
            // The import must come first, so that the lookups below see the devices from the
            // signed registry.
            trust.importPeerRegistry(crypto.deviceId, primary, signed)
            // checkNotNull throws IllegalStateException if the primary device is still unknown to
            // trust after the import.
            val account = checkNotNull(trust.device(primary)).userId
            // The filter is on account only, so devices of every status are written to
            // repositories.
            val peerDevices = trust.devices().filter { it.userId == account }
            for (device in peerDevices) {
                // Each device is inserted when absent and updated otherwise. Any failed call stops
                // the loop through getOrThrow.
                if (repositories.getById(device.deviceId).getOrThrow() == null) {
                    repositories.insert(device).getOrThrow()
                } else {
                    repositories.update(device).getOrThrow()
                }
            }
            // Point the peer's one-to-one participant entries at its devices that can currently receive.
            repositories.getAll().getOrThrow()
                .filter { conversation -> conversation.type == ConversationType.ONE_TO_ONE && conversation.participants.any { it.userId == account } }
                .forEach { conversation ->
                    val updated = conversation.copy(
                        participants = conversation.participants.map { participant ->
                            if (participant.userId == account) {
                                // Only devices for which canReceive is true are kept. If none
                                // qualify, the participant's device list becomes empty.
                                participant.copy(deviceIds = peerDevices.filter { trust.canReceive(it.deviceId) }.map { it.deviceId })
                            } else participant
                        },
                    )
                    // Conversations are updated one at a time; a failure stops the remaining ones,
                    // and those already written stay written.
                    repositories.update(updated).getOrThrow()
                }
        }

    companion object {
        /**
         * runCatching turns every require, check and error below into a failed Result rather than
         * a thrown exception.
         */
        fun open(
            database: SaatvaDatabase,
            scope: CoroutineScope,
            device: DeviceId,
            account: UserId,
            nativeStorage: TransactionalSecureStorage,
            keyStorage: SecureStorage,
            serviceStorage: TransactionalSecureStorage,
            referenceStorage: SecureStorage? = null,
            backupBlobs: EncryptedBackupBlobStore? = null,
            now: () -> Long = { System.currentTimeMillis() },
        ): Result<ApplicationServices> = runCatching {
            // The comparisons use reference identity, so the service store must be a different
            // object from the other storages. A null referenceStorage always compares unequal
            // here.
            require(serviceStorage !== nativeStorage && serviceStorage !== keyStorage && serviceStorage !== referenceStorage)
            val store = LocalServiceStore(serviceStorage)
            val persistence = SecureIdentityPersistence(database, keyStorage)
            // The wipe overwrites the init marker, deletes the Signal state, wipes identity
            // persistence before clearing the key storage beneath it, clears any reference storage
            // and erases this device's private store data. trust also receives it and can run it
            // later.
            val wipe = {
                nativeStorage.put("signal-initialized-v1", byteArrayOf(2))
                nativeStorage.delete("signal-state-v1")
                persistence.wipe().getOrThrow()
                keyStorage.clear()
                referenceStorage?.clear()
                store.erasePrivateData(device)
            }
            // Binds the store to this account and reports whether this device was revoked.
            if (store.transaction {
                    // The first open records the account. A later open with a different account
                    // fails, and nothing is wiped.
                    require(it.account == null || it.account == account.value) { "Protected account namespace mismatch" }
                    it.account = account.value
                    // A device with no entry in the store gives null here, so it does not count as
                    // revoked.
                    it.devices[device.value]?.status == DeviceStatus.REVOKED
                }) {
                // The wipe runs before the error, so open fails only after local data is erased.
                wipe()
                error("Device revoked; explicit reenrollment required")
            }
            // Legacy data is migrated before the identity references are checked.
            persistence.migrateLegacy().getOrThrow()
            // Every reference must have status "LIVE". Each purpose is then read, and any returned
            // bytes are zeroed at once, so this only proves the data is readable; a failed read
            // makes open fail.
            database.saatvaDatabaseQueries.selectAllIdentityRefs().executeAsList()
                .forEach { ref ->
                    check(ref.status == "LIVE") { "Identity wiped; explicit reenrollment required" }
                    persistence.read(ref.purpose).getOrThrow()?.fill(0)
                }
            // The trust service gets the same wipe lambda as the revocation path above.
            val crypto = LibSignalMessagingProvider(device, nativeStorage)
            val trust = DeviceTrustService(device, store, crypto, now, wipe)
            ApplicationServices(
                crypto, trust, IdentityLifecycleService(database, keyStorage, trust),
                PrivacyService(database, account, trust, now),
                MessageExpiryService(database, crypto, now, { messageId ->
                    store.transaction {
                        // These removals run in one store transaction for the message that
                        // expired.
                        it.restoredMessages.remove(messageId.value)
                        it.groupMessages.remove(messageId.value)
                        expireAttachmentReferences(it, messageId.value)
                        // Only search entries of kind MESSAGE or DOCUMENT whose source is that
                        // message are dropped.
                        it.search.entries.removeAll { (_, entry) ->
                            entry.source == messageId.value &&
                                entry.kind in setOf(SearchKind.MESSAGE, SearchKind.DOCUMENT)
                        }
                    }
                }),
                RepositoriesFactory.create(database, scope, backupBlobs, referenceStorage, keyStorage),
                database, store, now,
            )
        }
    }
}
