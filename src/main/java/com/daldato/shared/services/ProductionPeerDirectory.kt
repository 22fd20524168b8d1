/*
 * Derives fixed one-to-one conversation IDs and registers discovered peer devices, contacts and
 * direct conversations with the trust service, crypto layer and repositories. add brings in a new
 * contact from explicit endpoints, and refreshDevices adds newly resolved devices of a known user.
 * refreshParticipants rewrites the device lists in each direct conversation. synchronize runs
 * resolution and participant refresh, then makes sure each direct conversation has a session and
 * an entry in the caller's peers map. Shared state lives in ApplicationServices and in that map,
 * and changed is called after each visible change.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceEndpoint
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedTransport
import kotlinx.datetime.Instant
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException

internal object ProductionPeerDirectory {
    /**
     * Sorting the two user values makes the result independent of argument order, so (a, b) and
     * (b, a) give the same ID. The values are joined with NUL separators after the prefix, hashed
     * with SHA-256, and the first 16 bytes are formatted as a UUID. Equal users fail require with
     * IllegalArgumentException, which callers wrap in runCatching.
     */
    fun directConversation(a: UserId, b: UserId): ConversationId {
        require(a != b)
        val bytes = MessageDigest.getInstance("SHA-256").digest(listOf(a.value, b.value).sorted().joinToString("\u0000", "saatva-direct-v1\u0000").encodeToByteArray())
        // Sets the version nibble to 5 and the variant bits to 10, following the RFC 4122
        // name-based layout; digest bytes past the sixteenth are discarded next.
        bytes[6] = (bytes[6].toInt() and 0x0F or 0x50).toByte(); bytes[8] = (bytes[8].toInt() and 0x3F or 0x80).toByte()
        val hex = bytes.copyOf(16).joinToString("") { "%02x".format(it) }
        // The 32 hex digits are split 8-4-4-4-12; parsing through UUID validates that layout
        // before the canonical string is stored.
        return ConversationId(UUID.fromString("${hex.substring(0,8)}-${hex.substring(8,12)}-${hex.substring(12,16)}-${hex.substring(16,20)}-${hex.substring(20,32)}").toString())
    }

    /**
     * Requires an active local device, a different user, 1 to 8 endpoints, and a trimmed name of 1
     * to 80 characters with no control characters. Every endpoint is trusted and pinned before the
     * contact and conversation are written. The derived ID is returned even when the conversation
     * already existed.
     */
    suspend fun add(app: ApplicationServices, local: DeviceId, user: UserId, endpoints: List<DeviceEndpoint>, displayName: String, now: Long): ConversationId {
        val localUser = app.trust.requireActive(local).userId
        require(user != localUser && endpoints.size in 1..8 && displayName.trim().length in 1..80 && displayName.none { it.isISOControl() })
        val at = Instant.fromEpochMilliseconds(now)
        // Every key length is checked before any endpoint is trusted or stored.
        require(endpoints.all { it.identityPublicKey.size == 33 })
        // Runs once per call, after validation and before any endpoint is trusted.
        app.provisionDiscoveredPeer(user, now)
        for (endpoint in endpoints) {
            // New records are fixed to ANDROID and UNVERIFIED, with the identity key stored as
            // Base64 and two empty string fields.
            val device = Device(endpoint.deviceId, user, Platform.ANDROID, displayName.trim(), Base64.getEncoder().encodeToString(endpoint.identityPublicKey), "", "", at, at, DeviceStatus.UNVERIFIED, DevicePermissions())
            app.trust.trustPeerOnFirstUse(local, device, endpoint.identityPublicKey)
            app.crypto.pinPeerIdentity(endpoint.deviceId, endpoint.identityPublicKey)
            // Existing device records are kept. A failed lookup or insert throws here, leaving
            // earlier endpoints already trusted and pinned.
            if (app.repositories.getById(endpoint.deviceId).getOrThrow() == null) app.repositories.insert(device).getOrThrow()
        }
        val contactId = ContactId(user.value)
        // The contact ID reuses the user value. Here a failed lookup counts as absent, so an
        // insert is attempted.
        if (app.repositories.getById(contactId).getOrNull() == null) app.repositories.insert(Contact(contactId, localUser, user, null, displayName.trim(), null, at, ContactSource.MANUAL, false, false)).getOrThrow()
        val conversationId = directConversation(localUser, user)
        // Created only when absent: the local participant lists just this device, and the remote
        // participant lists every supplied endpoint.
        if (app.repositories.getById(conversationId).getOrThrow() == null) app.repositories.insert(Conversation(conversationId, ConversationType.ONE_TO_ONE, null, null, at, at, local, listOf(Participant(localUser, listOf(local), ParticipantRole.MEMBER, at, null), Participant(user, endpoints.map { it.deviceId }, ParticipantRole.MEMBER, at, null)), ConversationSettings(), null, 0, false, false, null)).getOrThrow()
        return conversationId
    }

    /**
     * Only the first 8 endpoints are considered, and wrong-length keys are skipped silently. The
     * device name comes from the stored contact, falling back to "Contact". Returns true when at
     * least one new device was stored.
     */
    suspend fun refreshDevices(app: ApplicationServices, local: DeviceId, user: UserId, endpoints: List<DeviceEndpoint>, now: Long): Boolean {
        val localUser = app.trust.requireActive(local).userId
        require(user != localUser)
        val contact = app.repositories.getById(ContactId(user.value)).getOrNull()
        val name = contact?.displayName?.takeIf { it.isNotBlank() } ?: "Contact"
        var changed = false
        for (endpoint in endpoints.take(8)) {
            // Only devices the trust service does not know yet are added; existing records are never overwritten.
            if (endpoint.identityPublicKey.size == 33 && app.trust.device(endpoint.deviceId) == null) {
                val at = Instant.fromEpochMilliseconds(now)
                val device = Device(endpoint.deviceId, user, Platform.ANDROID, name, Base64.getEncoder().encodeToString(endpoint.identityPublicKey), "", "", at, at, DeviceStatus.UNVERIFIED, DevicePermissions())
                // Any exception from trusting or pinning skips this endpoint, so it is neither
                // provisioned nor stored.
                try { app.trust.trustPeerOnFirstUse(local, device, endpoint.identityPublicKey); app.crypto.pinPeerIdentity(endpoint.deviceId, endpoint.identityPublicKey) } catch (e: Exception) { continue }
                // Provisioning runs for each newly trusted device, unlike add, which provisions
                // once up front.
                app.provisionDiscoveredPeer(user, now)
                if (app.repositories.getById(endpoint.deviceId).getOrThrow() == null) app.repositories.insert(device).getOrThrow()
                changed = true
            }
        }
        return changed
    }

    /**
     * Sets the device lists of both participants in each direct conversation: the local user gets the
     * local device plus its receivable siblings that may sync history, the remote user its receivable devices.
     * Returns true only when persisted conversation membership changed.
     */
    suspend fun refreshParticipants(app: ApplicationServices, local: DeviceId): Boolean {
        val sender = app.trust.requireActive(local)
        val senderSiblings = app.trust.devices()
            .filter { it.userId == sender.userId && it.deviceId != local && it.permissions.syncHistory && app.trust.canReceive(it.deviceId) }
            .map { it.deviceId }
        // Sorted by value so that the list comparison below does not report a change caused only
        // by ordering.
        val senderDevices = (listOf(local) + senderSiblings).sortedBy(DeviceId::value)
        var changed = false
        app.repositories.getAll().getOrThrow().filter { it.type == ConversationType.ONE_TO_ONE }.forEach { conversation ->
            val remote = conversation.participants.firstOrNull { it.userId != sender.userId } ?: return@forEach
            // Skips conversations whose ID is not the one derived for this user pair; runCatching
            // turns a failed require into a skip.
            if (runCatching { directConversation(sender.userId, remote.userId) }.getOrNull() != conversation.conversationId) return@forEach
            val remoteDevices = app.trust.devices()
                .filter { it.userId == remote.userId && app.trust.canReceive(it.deviceId) }
                .map { it.deviceId }
                .sortedBy(DeviceId::value)
            // With no receivable remote device, the conversation keeps its old lists rather than
            // being emptied.
            if (remoteDevices.isEmpty()) return@forEach
            val updated = conversation.participants.map { participant ->
                when (participant.userId) {
                    sender.userId -> participant.copy(deviceIds = senderDevices)
                    remote.userId -> participant.copy(deviceIds = remoteDevices)
                    else -> participant
                }
            }
            // Equal participant lists mean nothing is persisted and changed stays unaffected for
            // this conversation.
            if (updated == conversation.participants) return@forEach
            // Persist each device missing from the repository before updating the conversation itself.
            (senderDevices + remoteDevices).forEach { id ->
                if (app.repositories.getById(id).getOrThrow() == null) app.trust.device(id)?.let { app.repositories.insert(it).getOrThrow() }
            }
            // A failed update throws and stops the refresh, even though some conversations may
            // already have been rewritten.
            app.repositories.update(conversation.copy(participants = updated)).getOrThrow(); changed = true
        }
        return changed
    }

    /**
     * Runs three phases in order: optional device resolution per remote user, participant refresh,
     * then session setup and peer selection. changed may be called several times in one run.
     */
    suspend fun synchronize(app: ApplicationServices, local: DeviceId, transport: EncryptedTransport, peers: MutableMap<ConversationId, PeerEndpoint>, resolve: (suspend (UserId) -> List<DeviceEndpoint>)? = null, changed: () -> Unit) {
        val localUser = app.trust.requireActive(local).userId
        if (resolve != null) {
            // Each distinct remote user across direct conversations is resolved once. Cancellation
            // is rethrown, and any other resolve failure skips just that user.
            app.repositories.getAll().getOrThrow().filter { it.type == ConversationType.ONE_TO_ONE }
                .flatMap { it.participants }.map { it.userId }.filter { it != localUser }.distinct()
                .forEach { user ->
                    val endpoints = try { resolve(user) } catch (e: CancellationException) { throw e } catch (e: Exception) { return@forEach }
                    // Resolved devices are only added when the trust service does not know them yet.
                    if (refreshDevices(app, local, user, endpoints, System.currentTimeMillis())) changed()
                }
        }
        if (refreshParticipants(app, local)) changed()
        // first throws when no other participant exists; runCatching turns that into a mismatch,
        // so the conversation is skipped.
        app.repositories.getAll().getOrThrow().filter { it.type == ConversationType.ONE_TO_ONE }.forEach { conversation ->
            if (conversation.conversationId != runCatching { directConversation(localUser, conversation.participants.first { it.userId != localUser }.userId) }.getOrNull()) return@forEach
            val remote = conversation.participants.first { it.userId != localUser }
            // Picks the first listed device that the trust service knows, that belongs to the
            // remote user and that can receive.
            val device = remote.deviceIds.mapNotNull { app.trust.device(it) }.firstOrNull { it.userId == remote.userId && app.trust.canReceive(it.deviceId) } ?: return@forEach
            val identity = DeviceTrustService.publicIdentity(device)
            // A prekey is claimed only when no session exists; a failed claim skips this
            // conversation.
            if (!app.crypto.hasSession(device.deviceId)) {
                val prekey = try { transport.claimPreKey(device.deviceId) } catch (e: CancellationException) { throw e } catch (e: Exception) { return@forEach }
                // Its return value is unused, and an exception here is not caught, so it ends
                // synchronize before the session is established.
                LibSignalMessagingProvider.signedPublicMaterial(prekey, device.deviceId, identity)
                app.crypto.establishSession(device.deviceId, prekey)
            }
            val current = peers[conversation.conversationId]
            // The map entry is replaced, and changed called, only when the chosen device differs
            // from the current one.
            if (current?.deviceId != device.deviceId) { peers[conversation.conversationId] = PeerEndpoint(remote.userId, device.deviceId, identity); changed() }
        }
    }
}
