/*
 * Holds a service's whole local state as one serializable value: account and primary identifiers,
 * revision counters and a clock, and string-keyed maps and sets for devices, sync, signalling,
 * groups, attachments, recordings, assistant data, payments and deletions. Every property has a
 * default, so a no-argument instance starts with empty collections, version 1, registryRevision 0
 * and importedRevision -1. The collections are mutable, so one instance is changed in place rather
 * than replaced.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.domain.ModelWorkspaceSnapshot
import com.daldato.shared.domain.SelfMessage
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, kotlinx.serialization decodes input that lacks a property
 * to that default instead of failing, so any new property needs a default to read states encoded
 * before it existed. The generated copy() is shallow: a copy shares the same map and set objects,
 * so mutating one changes the other. The generated equals compares ByteArray values in
 * peerRegistryDigests and groupPending by identity, so two states holding equal bytes in separate
 * arrays are not equal.
 */
@Serializable
data class LocalServiceState(
    val groupMembershipLost: MutableSet<String> = mutableSetOf(),
    val pendingGroupCreations: MutableMap<String, GroupSnapshot> = mutableMapOf(),
    val encryptedFanout: MutableMap<String, EncryptedFanoutPlan> = mutableMapOf(),
    val version: Int = 1,
    var account: String? = null,
    var primary: String? = null,
    var registryRevision: Long = 0,
    var importedRevision: Long = -1,
    var clock: Long = 0,
    val devices: MutableMap<String, Device> = mutableMapOf(),
    val challenges: MutableMap<String, SignedLinkChallenge> = mutableMapOf(),
    val syncAcknowledgements: MutableMap<String, String> = mutableMapOf(),
    val operations: MutableMap<String, DeltaOperation> = mutableMapOf(),
    val winners: MutableMap<String, DeltaOperation> = mutableMapOf(),
    val acknowledged: MutableMap<String, MutableSet<String>> = mutableMapOf(),
    val pendingSync: MutableMap<String, SyncBatch> = mutableMapOf(),
    val pendingProjections: MutableSet<String> = mutableSetOf(),
    val calls: MutableMap<String, SignallingCall> = mutableMapOf(),
    val outgoingSignals: MutableMap<String, SignalPacket> = mutableMapOf(),
    val processedSignals: MutableSet<String> = mutableSetOf(),
    val groupViews: MutableMap<String, GroupSnapshot> = mutableMapOf(),
    val groupMessages: MutableMap<String, GroupMessage> = mutableMapOf(),
    val groupPending: MutableMap<String, MutableList<ByteArray>> = mutableMapOf(),
    val communities: MutableMap<String, Community> = mutableMapOf(),
    val search: MutableMap<String, SearchDocument> = mutableMapOf(),
    val attachments: MutableMap<String, AttachmentReference> = mutableMapOf(),
    val chunkedAttachments: MutableMap<String, ChunkTransfer> = mutableMapOf(),
    val attachmentBindings: MutableMap<String, MutableSet<String>> = mutableMapOf(),
    val attachmentAssemblies: MutableMap<String, MutableSet<String>> = mutableMapOf(),
    val expiredAttachmentBlobs: MutableSet<String> = mutableSetOf(),
    val expiredAttachmentAssemblies: MutableSet<String> = mutableSetOf(),
    val recordings: MutableMap<String, RecordingRecord> = mutableMapOf(),
    val cognitiveGrants: MutableMap<String, ContextGrant> = mutableMapOf(),
    val commands: MutableMap<String, AssistantCommand> = mutableMapOf(),
    val reminders: MutableMap<String, Reminder> = mutableMapOf(),
    val payments: MutableMap<String, PaymentRecord> = mutableMapOf(),
    val peerRegistryRevisions: MutableMap<String, Long> = mutableMapOf(),
    val peerRegistryDigests: MutableMap<String, ByteArray> = mutableMapOf(),
    val backupReferences: MutableSet<String> = mutableSetOf(),
    val recordingConsents: MutableMap<String, MutableList<RecordingConsent>> = mutableMapOf(),
    val restoredMessages: MutableMap<String, RestoredMessageText> = mutableMapOf(),
    var modelWorkspace: ModelWorkspaceSnapshot = ModelWorkspaceSnapshot(),
    val selfMessages: MutableMap<String, SelfMessage> = mutableMapOf(),
    val deletions: MutableMap<String, MessageDeletion> = mutableMapOf(),
    val pendingDeletions: MutableSet<String> = mutableSetOf(),
    val deletionOutbox: MutableMap<String, PendingDeletionControl> = mutableMapOf(),
    val retiredGroupEnvelopes: MutableSet<String> = mutableSetOf(),
)
