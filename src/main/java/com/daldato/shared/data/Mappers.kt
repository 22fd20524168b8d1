package com.daldato.shared.data

import com.daldato.shared.data.db.Backup_metadata
import com.daldato.shared.data.db.Call_participants
import com.daldato.shared.data.db.Calls
import com.daldato.shared.data.db.Consent_records
import com.daldato.shared.data.db.Contacts
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.Devices
import com.daldato.shared.data.db.Media_refs
import com.daldato.shared.data.db.Messages
import com.daldato.shared.data.db.Outbound_queue
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Sync_states
import com.daldato.shared.domain.BackupId
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallMetadata
import com.daldato.shared.domain.CallParticipant
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ConsentRecord
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.IceServer
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.MediaId
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.OutboundQueueItem
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PlaintextCache
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.QualityMetrics
import com.daldato.shared.domain.RecordingRef
import com.daldato.shared.domain.SummaryRef
import com.daldato.shared.domain.SyncOpType
import com.daldato.shared.domain.SyncOperation
import com.daldato.shared.domain.SyncState
import com.daldato.shared.domain.TranscriptRef
import com.daldato.shared.domain.UploadStatus
import com.daldato.shared.domain.UserId
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

// JSON instance for Json-text columns (message.metadata_*, reactions, etc.).
private val json = Json { jsonConfiguration() }

// Maps a stored ordinal back to its enum constant, rejecting out-of-range values.
private inline fun <reified T : Enum<T>> ordinal(value: Long): T {
    // enumValues returns the constants in declaration order, so index i holds the constant whose
    // ordinal is i. That is why T must be reified and the function inline. It also means that
    // reordering constants in any mapped enum, or inserting one before the end, silently changes
    // what already-stored numbers decode to.
    val entries = enumValues<T>()
    // The bound is checked while the value is still a Long, because narrowing first could wrap a
    // huge value into range: 4294967296 becomes 0 under toInt. For an enum with three constants,
    // only 0, 1 and 2 pass. A stored 3 or -1 fails here with IllegalArgumentException, so a bad
    // row is rejected instead of reading a wrong constant.
    require(value >= 0 && value < entries.size) { "Invalid stored enum ordinal" }
    // The check above guarantees the value lies in 0 until size, so toInt cannot lose information
    // here.
    return entries[value.toInt()]
}

// ---------------------------------------------------------------------------
// conversation
// ---------------------------------------------------------------------------
fun Conversations.toDomain(participants: List<Participant>): Conversation = Conversation(
    conversationId = ConversationId(conversation_id),
    type = ordinal<ConversationType>(type),
    title = title,
    avatarUri = avatar_uri,
    createdAt = Instant.fromEpochMilliseconds(created_at),
    updatedAt = Instant.fromEpochMilliseconds(updated_at),
    createdBy = DeviceId(created_by),
    participants = participants,
    settings = ConversationSettings(
        disappearingTimerSeconds = settings_disappearing_timer_seconds?.toInt(),
        muteUntil = settings_mute_until?.let { Instant.fromEpochMilliseconds(it) },
        notificationsEnabled = settings_notifications_enabled != 0L,
        saveMediaToGallery = settings_save_media_to_gallery != 0L,
    ),
    lastMessageId = last_message_id?.let(::MessageId),
    unreadCount = unread_count.toInt(),
    pinned = pinned != 0L,
    archived = archived != 0L,
    draft = draft,
)

// ---------------------------------------------------------------------------
// message
// ---------------------------------------------------------------------------
fun Messages.toDomain(): Message {
    // plaintext_cache_content acts as the presence flag for the whole cache. When it is null, the
    // cache is null and the media-refs and encrypted-with columns are ignored even if they hold
    // data. When it is set, both of those columns must also be set, or requireNotNull throws and
    // the entire message fails to map.
    val cache = plaintext_cache_content?.let {
        // The media references come from a JSON list stored on the message row and are decoded
        // with the MediaRef serializer. They are not rows read from the Media_refs table, so the
        // two can differ. A stored "[]" yields an empty list.
        PlaintextCache(
            content = it,
            mediaReferences = json.decodeFromString(
                ListSerializer(MediaRef.serializer()),
                requireNotNull(plaintext_cache_media_refs),
            ),
            encryptedWith = requireNotNull(plaintext_cache_encrypted_with),
        )
    }
    // The reactions column and the four metadata columns are decoded on every call, so each must
    // always hold valid JSON, for example "{}" or "[]" when there is nothing to store. Reactions
    // decode to a map from a string key to the list of device ids under that key. deletedScope is
    // decoded only when deleted_scope is non-null, and this mapper does not check it against
    // deleted_at. Each can be null on its own.
    return Message(
        messageId = MessageId(message_id),
        conversationId = ConversationId(conversation_id),
        senderDeviceId = DeviceId(sender_device_id),
        sentAt = Instant.fromEpochMilliseconds(sent_at),
        receivedAt = Instant.fromEpochMilliseconds(received_at),
        envelope = envelope,
        plaintextCache = cache,
        type = ordinal<MessageType>(type),
        status = ordinal<MessageStatus>(status),
        replyTo = reply_to?.let(::MessageId),
        editRevision = edit_revision.toInt(),
        disappearingTimerSeconds = disappearing_timer_seconds?.toInt(),
        deletedAt = deleted_at?.let { Instant.fromEpochMilliseconds(it) },
        deletedScope = deleted_scope?.let { ordinal<DeleteScope>(it) },
        synced = synced != 0L,
        reactions = json.decodeFromString(
            MapSerializer(String.serializer(), ListSerializer(DeviceId.serializer())),
            reactions,
        ),
        metadata = MessageMetadata(
            mentions = json.decodeFromString(ListSerializer(UserId.serializer()), metadata_mentions),
            links = json.decodeFromString(ListSerializer(String.serializer()), metadata_links),
            hashtags = json.decodeFromString(ListSerializer(String.serializer()), metadata_hashtags),
            languageHints = json.decodeFromString(
                ListSerializer(LanguageCode.serializer()),
                metadata_language_hints,
            ),
        ),
    )
}

// ---------------------------------------------------------------------------
// contact
// ---------------------------------------------------------------------------
fun Contacts.toDomain(): Contact = Contact(
    contactId = ContactId(contact_id),
    ownerUserId = UserId(owner_user_id),
    contactUserId = contact_user_id?.let(::UserId),
    phoneHash = phone_hash,
    displayName = display_name,
    avatarUri = avatar_uri,
    addedAt = Instant.fromEpochMilliseconds(added_at),
    source = ordinal<ContactSource>(source),
    blocked = blocked != 0L,
    favorite = favorite != 0L,
)

// ---------------------------------------------------------------------------
// device
// ---------------------------------------------------------------------------
fun Devices.toDomain(): Device = Device(
    deviceId = DeviceId(device_id),
    userId = UserId(user_id),
    platform = ordinal<Platform>(platform),
    deviceName = device_name,
    identityKeyPublic = identity_key_public,
    signedPreKeyPublic = signed_pre_key_public,
    preKeyBundle = pre_key_bundle,
    linkedAt = Instant.fromEpochMilliseconds(linked_at),
    lastActiveAt = Instant.fromEpochMilliseconds(last_active_at),
    status = ordinal<DeviceStatus>(status),
    permissions = DevicePermissions(
        sendMessages = permissions_send_messages != 0L,
        receiveCalls = permissions_receive_calls != 0L,
        syncHistory = permissions_sync_history != 0L,
        manageContacts = permissions_manage_contacts != 0L,
        manageDevices = permissions_manage_devices != 0L,
        changeRecovery = permissions_change_recovery != 0L,
        viewAudit = permissions_view_audit != 0L,
    ),
)

// ---------------------------------------------------------------------------
// call
// ---------------------------------------------------------------------------
fun Calls.toDomain(
    participants: List<CallParticipant>,
    recordingRef: RecordingRef?,
    transcriptRef: TranscriptRef?,
    summaryRef: SummaryRef?,
): Call = Call(
    callId = CallId(call_id),
    type = ordinal<CallType>(type),
    initiatorDeviceId = DeviceId(initiator_device_id),
    participants = participants,
    startedAt = Instant.fromEpochMilliseconds(started_at),
    connectedAt = connected_at?.let { Instant.fromEpochMilliseconds(it) },
    endedAt = ended_at?.let { Instant.fromEpochMilliseconds(it) },
    endReason = ordinal<CallEndReason>(end_reason),
    recordingRef = recordingRef,
    transcriptRef = transcriptRef,
    summaryRef = summaryRef,
    metadata = CallMetadata(
        iceServers = json.decodeFromString(ListSerializer(IceServer.serializer()), metadata_ice_servers),
        sfuEndpoint = metadata_sfu_endpoint,
        e2eeKeyFingerprint = requireNotNull(metadata_e2ee_key_fingerprint),
        qualityMetrics = if (
            metadata_avg_latency_ms != null ||
            metadata_packet_loss_percent != null ||
            metadata_jitter_ms != null
        ) {
            // This branch runs when any one of the three metric columns is non-null, and it then
            // requires all three, so metrics are either complete or absent. For example, a row
            // with latency 42 but null packet loss and jitter throws from requireNotNull. It does
            // not build metrics with zeros filled in. Each present value is converted to Double.
            QualityMetrics(
                avgLatencyMs = requireNotNull(metadata_avg_latency_ms).toDouble(),
                packetLossPercent = requireNotNull(metadata_packet_loss_percent).toDouble(),
                jitterMs = requireNotNull(metadata_jitter_ms).toDouble(),
            )
        } else {
            // The call has no quality metrics only when all three columns are null. By contrast,
            // the e2ee fingerprint above is required on every call row, even though its column is
            // nullable.
            null
        },
    ),
)

// ---------------------------------------------------------------------------
// media_ref
// ---------------------------------------------------------------------------
fun Media_refs.toDomain(): MediaRef = MediaRef(
    mediaId = MediaId(media_id),
    conversationId = ConversationId(conversation_id),
    messageId = message_id?.let(::MessageId),
    type = ordinal<MediaType>(type),
    mimeType = mime_type,
    sizeBytes = size_bytes,
    sha256 = sha256,
    encryptedBlobUri = encrypted_blob_uri,
    thumbnailUri = thumbnail_uri,
    width = width?.toInt(),
    height = height?.toInt(),
    durationMs = duration_ms?.toLong(),
    uploadedAt = Instant.fromEpochMilliseconds(uploaded_at),
    uploadStatus = ordinal<UploadStatus>(upload_status),
    encryptionKey = encryption_key,
)

// ---------------------------------------------------------------------------
// sync_state
// ---------------------------------------------------------------------------
fun Sync_states.toDomain(): SyncState = SyncState(
    deviceId = DeviceId(device_id),
    conversationId = ConversationId(conversation_id),
    merkleRoot = merkle_root,
    vectorClock = json.decodeFromString(
        MapSerializer(DeviceId.serializer(), Long.serializer()),
        vector_clock,
    ),
    lastSyncedAt = Instant.fromEpochMilliseconds(last_synced_at),
    pendingOperations = json.decodeFromString(
        ListSerializer(SyncOperation.serializer()),
        pending_operations,
    ),
)

// ---------------------------------------------------------------------------
// sync_operation
// ---------------------------------------------------------------------------
fun Sync_operations.toDomain(): SyncOperation = SyncOperation(
    operationId = operation_id,
    type = ordinal<SyncOpType>(type),
    targetId = target_id,
    payload = payload,
    timestamp = Instant.fromEpochMilliseconds(timestamp),
    acknowledgedBy = json.decodeFromString(
        SetSerializer(DeviceId.serializer()),
        acknowledged_by,
    ),
)

// ---------------------------------------------------------------------------
// consent_record
// ---------------------------------------------------------------------------
fun Consent_records.toDomain(): ConsentRecord = ConsentRecord(
    consentId = consent_id,
    userId = UserId(user_id),
    capability = capability,
    mode = ordinal<CognitiveMode>(mode),
    dataCategories = json.decodeFromString(SetSerializer(String.serializer()), data_categories),
    grantedAt = Instant.fromEpochMilliseconds(granted_at),
    revokedAt = revoked_at?.let { Instant.fromEpochMilliseconds(it) },
    policyVersion = policy_version.toInt(),
)

// ---------------------------------------------------------------------------
// backup_metadata
// ---------------------------------------------------------------------------
fun Backup_metadata.toDomain(): BackupMetadata = BackupMetadata(
    backupId = BackupId(backup_id),
    createdAt = Instant.fromEpochMilliseconds(created_at),
    deviceId = DeviceId(device_id),
    sizeBytes = size_bytes,
    version = version.toInt(),
)

// ---------------------------------------------------------------------------
// outbound_queue
// ---------------------------------------------------------------------------
fun Outbound_queue.toDomain(): OutboundQueueItem = OutboundQueueItem(
    id = id,
    payload = payload,
    attempts = attempts.toInt(),
    nextRetryAt = Instant.fromEpochMilliseconds(next_retry_at),
    createdAt = Instant.fromEpochMilliseconds(created_at),
)

// ---------------------------------------------------------------------------
// Joined rows
// ---------------------------------------------------------------------------
fun Conversation_participants.toDomain(deviceIds: List<DeviceId>): Participant =
    Participant(
        userId = UserId(user_id),
        deviceIds = deviceIds,
        role = ordinal<ParticipantRole>(role),
        joinedAt = Instant.fromEpochMilliseconds(joined_at),
        invitedBy = invited_by?.let(::DeviceId),
    )

/**
 * Each call participant row carries exactly one device id, so no extra argument is needed, unlike
 * the conversation participant mapper, which receives its device list from the caller. Null
 * joined_at or left_at stays null. role is decoded with the same ParticipantRole ordinals as
 * conversation participants, so both tables must store the same numbering for a role.
 */
fun Call_participants.toDomain(): CallParticipant = CallParticipant(
    userId = UserId(user_id),
    deviceId = DeviceId(device_id),
    joinedAt = joined_at?.let { Instant.fromEpochMilliseconds(it) },
    leftAt = left_at?.let { Instant.fromEpochMilliseconds(it) },
    role = ordinal<ParticipantRole>(role),
    mediaState = ordinal<MediaState>(media_state),
)
