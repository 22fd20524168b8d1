/*
 * Coordinates this device's encrypted one-to-one messaging. Most operations first check the
 * device's trust state; sends also check peer trust and privacy. The work then goes to an
 * EncryptedMessenger, wired through a GuardedTransport, while conversation records are kept in
 * step. Expiry deadlines are scheduled on send and for each received envelope, and expired ids are
 * refused. Reads, quiet checks and message lookups prefer entries restored into the optional local
 * store. Those entries are accepted only when history is authorized and they match the stored
 * message's conversation, sender and envelope hash.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.data.ConversationRepository
import com.daldato.shared.data.MessageRepository
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedMessenger
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.util.UUID

class ApplicationMessagingService(
    internal val crypto: SignalMessagingProvider,
    internal val connection: EncryptedTransport,
    private val messages: MessageRepository,
    private val conversations: ConversationRepository,
    internal val trust: DeviceTrustService,
    internal val privacy: PrivacyService,
    internal val expiry: MessageExpiryService,
    internal val history: LocalServiceStore? = null,
    private val authorizeHistory: (ConversationId) -> Boolean = { false },
    internal val holdUnknownSenders: Boolean = false,
    private val verifyOnEstablish: Boolean = true,
    private val authorizeConversation: (ConversationId, DeviceId) -> Boolean,
) {
    // After every receive, trust.provedPeerMessage is called for each device in this set; nothing
    // in this class removes entries, so each one is reported again on every call.
    internal val observed = LinkedHashSet<DeviceId>()
    // Guarded by its own monitor in the three methods below, which are the only places this class
    // touches it.
    internal val held = LinkedHashSet<DeviceId>()
    private val guarded = GuardedTransport(this)
    // For each envelope, the callback first schedules its deadline, if any, against its sender,
    // then returns whether its id is not expired.
    private val messenger = EncryptedMessenger(crypto, guarded, messages, authorizeConversation) { envelope, deadline ->
        deadline?.let { expiry.schedule(MessageId(envelope.id), envelope.sender, it) }
        !expiry.expired(MessageId(envelope.id))
    }
    // Returns a copy, so callers iterate without holding the lock.
    fun heldSenders() = synchronized(held) { held.toSet() }
    fun released(sender: DeviceId) { synchronized(held) { held.remove(sender) } }
    // Holds at most 16 senders: further new senders are dropped silently, and re-adding one
    // already held changes nothing.
    fun hold(sender: DeviceId) { synchronized(held) { if (held.size < 16) held += sender } }

    // Checks run in order: own device active, then send permission and peer trust (UNAUTHORIZED),
    // then privacy (BLOCKED). A peer that is both untrusted and blocked therefore reports
    // UNAUTHORIZED.
    private fun authorize(peer: DeviceId) {
        val device = trust.requireActive(crypto.deviceId)
        if (!device.permissions.sendMessages || !trust.canReceive(peer)) {
            throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
        }
        if (!privacy.allowPeer(peer)) throw ApplicationServiceException(ApplicationFailure.BLOCKED)
    }

    // The identity taken from the trust record is pinned before the session is built from a
    // freshly claimed prekey. It is marked verified only when verifyOnEstablish is set.
    suspend fun establishSession(peer: DeviceId): Result<Unit> = result {
        authorize(peer)
        // Fails when trust holds no record for the peer, even after authorize has passed.
        val counterpartyDevice = checkNotNull(trust.device(peer))
        val identity = DeviceTrustService.publicIdentity(counterpartyDevice)
        crypto.pinPeerIdentity(peer, identity)
        crypto.establishSession(peer, connection.claimPreKey(peer))
        if (verifyOnEstablish) crypto.markVerified(peer, identity)
    }

    suspend fun send(
        peer: DeviceId,
        conversation: ConversationId,
        text: String,
        id: MessageId = MessageId(UUID.randomUUID().toString()),
        quiet: Boolean = false,
    ): Result<MessageId> = result {
        authorize(peer)
        if (expiry.expired(id)) throw ApplicationServiceException(ApplicationFailure.EXPIRED)
        // A session is built only on first contact; later sends reuse it.
        if (!crypto.hasSession(peer)) establishSession(peer).getOrThrow()
        val deadline = expiry.deadline(conversation, id)
        // The deadline is scheduled before encryption, against the peer.
        deadline?.let { expiry.schedule(id, peer, it) }
        // Once the messenger returns the id, the conversation's unread count is reset to zero and
        // its last-message pointer is moved.
        messenger.send(peer, conversation, text, id, deadline, quiet).also {
            conversations.updateUnreadCount(conversation, 0).getOrThrow()
            touch(conversation)
        }
    }

    // Resends under the same id and keeps the quiet flag the messenger recorded for it; send then
    // repeats the authorization and expiry checks.
    suspend fun retry(
        peer: DeviceId,
        conversation: ConversationId,
        text: String,
        id: MessageId,
    ): Result<MessageId> = result {
        authorize(peer)
        if (expiry.expired(id)) throw ApplicationServiceException(ApplicationFailure.EXPIRED)
        send(peer, conversation, text, id, messenger.isQuiet(id)).getOrThrow()
    }

    suspend fun isQuiet(id: MessageId): Result<Boolean> = result {
        trust.requireActive(crypto.deviceId)
        require(!expiry.expired(id))
        val message = checkNotNull(messages.getById(id).getOrThrow())
        require(message.deletedAt == null)
        // A restored entry wins over the messenger's record, but only if every condition below
        // holds; otherwise the require fails.
        val restored = history?.transaction(QuietRestoredTextLookup(id))
        if (restored != null) {
            require(authorizeHistory(message.conversationId) &&
                restored.conversation == message.conversationId &&
                restored.sender == message.senderDeviceId &&
                restored.envelopeHash.contentEquals(ContentProtection.hash(message.envelope)))
            restored.quiet
        } else messenger.isQuiet(id)
    }

    suspend fun publishPreKey(): Result<Unit> = result {
        trust.requireActive(crypto.deviceId)
        connection.publish(crypto.publishPreKey())
    }

    // Sends to every receivable device of the user except this one. Sending stops at the first
    // failure, so devices sent to earlier keep their copies.
    suspend fun sendToUser(
        user: UserId,
        conversation: ConversationId,
        text: String,
        id: MessageId = MessageId(UUID.randomUUID().toString()),
    ): Result<Map<DeviceId, MessageId>> = result {
        val devices = trust.devices().filter {
            it.userId == user && trust.canReceive(it.deviceId) && it.deviceId != crypto.deviceId
        }
        require(devices.isNotEmpty())
        // With several devices, each copy gets an id derived from the base id and the device id
        devices.associate {
            it.deviceId to send(
                peer = it.deviceId,
                conversation = conversation,
                text = text,
                id = if (devices.size == 1) id else MessageId(UUID.nameUUIDFromBytes("${id.value}:${it.deviceId.value}".encodeToByteArray()).toString()),
            ).getOrThrow()
        }
    }

    // Expired messages are cleaned up before and after the fetch. The result is the total reported
    // across conversations, e.g. {c1: 2, c2: 3} gives 5.
    suspend fun receive(): Result<Int> = result {
        expiry.cleanup()
        val unreadByConversation = messenger.receive()
        unreadByConversation.forEach { (conversation, count) -> conversations.updateUnreadCount(conversation, count).getOrThrow(); touch(conversation) }
        unreadByConversation.values.sum().also {
            observed.forEach { sender -> trust.provedPeerMessage(sender) }
            expiry.cleanup()
        }
    }

    /**
     * Points the conversation at its newest stored message and time, as the group path does for
     * each newer message.
     */
    private suspend fun touch(conversation: ConversationId) {
        // Returns quietly when the conversation has no record or no messages.
        val record = conversations.getById(conversation).getOrThrow() ?: return
        val newest = messages.getByConversation(conversation, 1, 0).getOrThrow().firstOrNull() ?: return
        // maxOf keeps updatedAt from moving backwards: a record at 100 whose newest message was
        // sent at 90 stays at 100.
        conversations.update(record.copy(lastMessageId = newest.messageId, updatedAt = maxOf(record.updatedAt, newest.sentAt))).getOrThrow()
    }

    suspend fun refreshDelivery(id: MessageId): Result<Unit> = result {
        trust.requireActive(crypto.deviceId)
        messenger.refreshDelivery(id)
    }

    // Unlike message(), an expired id is a failure here rather than a null.
    suspend fun read(id: MessageId): Result<String> = result {
        trust.requireActive(crypto.deviceId)
        if (expiry.expired(id)) throw ApplicationServiceException(ApplicationFailure.EXPIRED)
        val message = checkNotNull(messages.getById(id).getOrThrow())
        require(message.deletedAt == null)
        // Passes when there is no store or no matching deletion; only a confirmed match by id,
        // sender and conversation blocks the read.
        require(history?.transaction(ReadDeletionMatcher(id, message)) != true) { "Message deleted" }
        val restored = history?.transaction(ReadRestoredTextLookup(id))
        if (restored != null) {
            require(authorizeHistory(message.conversationId) &&
                restored.conversation == message.conversationId &&
                restored.sender == message.senderDeviceId &&
                restored.envelopeHash.contentEquals(ContentProtection.hash(message.envelope)))
            restored.text
        } else if (message.senderDeviceId == crypto.deviceId) messenger.readSentText(id) else messenger.readReceivedText(id)
    }

    suspend fun message(id: MessageId): Result<Message?> = result {
        trust.requireActive(crypto.deviceId)
        // Expired ids yield null instead of failing.
        if (expiry.expired(id)) null
        else messages.getById(id).getOrThrow()?.also { message ->
            require(message.deletedAt == null)
            require(history?.transaction(MessageDeletionMatcher(id, message)) != true) { "Message deleted" }
            // Restored messages need only history authorization. Others must decode as a chat
            // envelope with this device as one party, and the conversation must be authorized for
            // the other party.
            if (history?.transaction(RestoredMessageCheck(id)) == true) {
                require(authorizeHistory(message.conversationId))
            } else {
                val envelope = EncryptedEnvelope.decode(message.envelope)
                require(envelope.channel == EnvelopeChannel.CHAT)
                require(setOf(envelope.sender, envelope.recipient).contains(crypto.deviceId) &&
                    authorizeConversation(message.conversationId, if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender))
            }
        }
    }
}

/**
 * Looks up restored text by the id's string value; returns null when nothing was restored under
 * it.
 */
private class QuietRestoredTextLookup(
    private val id: MessageId
) : (LocalServiceState) -> RestoredMessageText? {
    override fun invoke(state: LocalServiceState): RestoredMessageText? = state.restoredMessages[id.value]
}

private class ReadRestoredTextLookup(
    private val id: MessageId
) : (LocalServiceState) -> RestoredMessageText? {
    override fun invoke(state: LocalServiceState): RestoredMessageText? = state.restoredMessages[id.value]
}

/**
 * A deletion counts only when message id, original sender and conversation all equal the stored
 * message's.
 */
private class ReadDeletionMatcher(
    private val id: MessageId,
    private val message: Message
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.deletions.values.any { deletion ->
        deletion.message == id && deletion.originalSender == message.senderDeviceId &&
            deletion.conversation == message.conversationId
    }
}

private class MessageDeletionMatcher(
    private val id: MessageId,
    private val message: Message
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.deletions.values.any { deletion ->
        deletion.message == id && deletion.originalSender == message.senderDeviceId &&
            deletion.conversation == message.conversationId
    }
}

/**
 * Checks only for presence; the restored entry's fields are not compared here.
 */
private class RestoredMessageCheck(
    private val id: MessageId
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.restoredMessages.containsKey(id.value)
}
