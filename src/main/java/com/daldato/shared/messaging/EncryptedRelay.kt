/*
 * Stores encrypted envelopes and published prekey blobs in memory, with every operation
 * synchronized on the relay instance. connect checks a credential once and returns a Connection
 * bound to one device and an optional call scope. Each Connection call checks the credential again
 * before acting. Senders submit wire bytes, which are decoded only for routing fields and stored
 * by envelope id with a SHA-256 digest. Recipients receive pending entries and acknowledge them by
 * id, after which status reports DELIVERED to the sender.
 */
package com.daldato.shared.messaging

import com.daldato.shared.domain.DeviceId
import java.security.MessageDigest

/** An in-process store-and-forward relay which is unable to inspect ciphertext. */
class EncryptedRelay(
    private val authenticate: (String) -> DeviceId?,
    private val capacity: Int = 1_024,
    private val recipientAllowed: (DeviceId) -> Boolean = { true },
    private val routeAllowed: (
        sender: DeviceId,
        recipient: DeviceId,
        channel: EnvelopeChannel,
        callId: String?,
    ) -> Boolean = { _, _, _, _ -> true },
    private val onQueued: (
        recipient: DeviceId,
        channel: EnvelopeChannel,
    ) -> Unit = { _, _ -> },
) {
    init {
        // The same capacity limits both the number of stored entries and the number of devices
        // that hold prekey queues.
        require(capacity in 1..10_000)
    }

    // bytes becomes null on acknowledgement. digest lets a resubmitted envelope be matched to the
    // exact wire bytes. scope is the submitting connection's call scope.
    private class Entry(
        var bytes: ByteArray?,
        val digest: ByteArray,
        val sender: DeviceId,
        val recipient: DeviceId,
        val channel: EnvelopeChannel,
        val scope: String?,
        var delivered: Boolean = false,
    )

    // Insertion order is kept, so the eviction in submit removes the oldest delivered entry first.
    private val entries = LinkedHashMap<String, Entry>()
    private val publications = mutableMapOf<DeviceId, ArrayDeque<ByteArray>>()

    /**
     * Whether an unacknowledged chat or signal message from [sender] to
     * [recipient], sent outside any call scope, is still held by the relay.
     */
    fun pendingChatFrom(recipient: DeviceId, sender: DeviceId): Boolean = synchronized(this) {
        entries.values.any {
            !it.delivered && it.bytes != null && it.recipient == recipient &&
                it.sender == sender &&
                it.channel in setOf(EnvelopeChannel.CHAT, EnvelopeChannel.SIGNAL) &&
                it.scope == null
        }
    }

    // An empty or over-long credential fails with the same message as a rejected one. The
    // credential is kept so later calls can check it again.
    fun connect(credential: String, callScope: String? = null): Connection {
        require(credential.length in 1..4_096) { "Authentication failed" }
        val device = authenticate(credential) ?: throw SecurityException("Authentication failed")
        return Connection(device, credential, callScope)
    }

    inner class Connection(
        override val device: DeviceId,
        private val credential: String,
        private val scope: String?,
    ) : EncryptedTransport {
        /**
         * A credential that stops authenticating, or now maps to a different device, makes every
         * call on an existing Connection fail.
         */
        private fun authorize() {
            if (authenticate(credential) != device) {
                throw SecurityException("Authentication failed")
            }
        }

        override suspend fun publish(publication: ByteArray) = synchronized(this@EncryptedRelay) {
            authorize()
            require(publication.size in 1..8_192)
            // Once capacity devices hold queues, a new device is refused. Devices that already
            // have a queue may still add blobs up to 100 each.
            if (publications.size >= capacity && device !in publications) {
                throw IllegalArgumentException("Relay capacity")
            }
            val queue = publications.getOrPut(device) { ArrayDeque() }
            if (queue.size >= 100) throw IllegalArgumentException("Prekey capacity")
            // The array is copied so that later changes by the caller cannot alter the stored
            // blob.
            queue.addLast(publication.copyOf())
            Unit
        }

        override suspend fun preKeyCount(): Int = synchronized(this@EncryptedRelay) {
            authorize()
            publications[device]?.size ?: 0
        }

        override suspend fun claimPreKey(recipient: DeviceId): ByteArray =
            synchronized(this@EncryptedRelay) {
                authorize()
                if (!recipientAllowed(recipient)) {
                    throw IllegalStateException("Recipient unavailable")
                }
                // Removes the oldest blob published by the recipient, so each blob is handed out
                // once. A missing or empty queue throws PreKeyUnavailableException.
                publications[recipient]?.removeFirstOrNull()?.copyOf()
                    ?: throw PreKeyUnavailableException()
            }

        override suspend fun submit(wire: ByteArray): RelayStatus = synchronized(this@EncryptedRelay) {
            authorize()
            val envelope = EncryptedEnvelope.decode(wire)
            require(envelope.sender == device) { "Sender mismatch" }
            if (!recipientAllowed(envelope.recipient)) {
                throw IllegalStateException("Recipient unavailable")
            }
            if (!routeAllowed(
                    device,
                    envelope.recipient,
                    envelope.channel,
                    scope,
                )
            ) {
                throw IllegalStateException("Route unavailable")
            }
            // If the id already exists, the same sender with identical bytes counts as a retry. It
            // returns the current status without queueing again or calling onQueued. Any other
            // reuse of the id is rejected.
            val digest = MessageDigest.getInstance("SHA-256").digest(wire)
            entries[envelope.id]?.let { existing ->
                require(
                    existing.sender == device &&
                        MessageDigest.isEqual(existing.digest, digest),
                ) { "Message identifier conflict" }
                return if (existing.delivered) RelayStatus.DELIVERED else RelayStatus.SENT
            }
            // Unacknowledged entries are never evicted. For example, with capacity 2, A delivered
            // and B pending, submitting C removes A. If A and B were both pending, the submission
            // would fail.
            if (entries.size >= capacity) {
                val evictable = entries.entries.firstOrNull { it.value.delivered }
                    ?: throw IllegalArgumentException("Relay capacity")
                entries.remove(evictable.key)
            }
            entries[envelope.id] = Entry(
                wire.copyOf(),
                digest,
                device,
                envelope.recipient,
                envelope.channel,
                scope,
            )
            // Exceptions from onQueued are discarded, so the entry stays stored and SENT is still
            // returned.
            runCatching { onQueued(envelope.recipient, envelope.channel) }
            RelayStatus.SENT
        }

        override suspend fun receive(): List<ByteArray> = synchronized(this@EncryptedRelay) {
            authorize()
            if (!recipientAllowed(device)) {
                throw IllegalStateException("Recipient unavailable")
            }
            // The route is checked again using the stored scope, so an entry whose route is now
            // blocked is hidden but kept. Entries stay pending until acknowledged, so a repeated
            // call returns them again, at most 32 at a time.
            entries.values
                .filter {
                    it.recipient == device && !it.delivered &&
                        routeAllowed(it.sender, it.recipient, it.channel, it.scope)
                }
                .take(32)
                .mapNotNull { entry -> entry.bytes?.copyOf() }
        }

        override suspend fun acknowledge(id: String) = synchronized(this@EncryptedRelay) {
            authorize()
            val entry = requireNotNull(entries[id]) { "Unknown message" }
            require(entry.recipient == device) { "Recipient mismatch" }
            if (!routeAllowed(
                    entry.sender,
                    entry.recipient,
                    entry.channel,
                    entry.scope,
                )
            ) {
                throw IllegalStateException("Route unavailable")
            }
            entry.delivered = true
            // Acknowledged entries keep their digest and status but drop the ciphertext. They
            // still count toward capacity until the oldest is evicted to admit a new submission.
            entry.bytes = null
        }

        override suspend fun status(id: String): RelayStatus = synchronized(this@EncryptedRelay) {
            authorize()
            val entry = requireNotNull(entries[id]) { "Unknown message" }
            // Only the original sender may query the status. An evicted id fails as an unknown
            // message.
            require(entry.sender == device) { "Sender mismatch" }
            if (entry.delivered) RelayStatus.DELIVERED else RelayStatus.SENT
        }
    }
}
