/*
 * Carries call signalling between two devices: placing a call, acting on it, resending queued
 * packets and taking in the peer's packets. Outgoing packets are written to the store's
 * outgoingSignals queue in the same transaction that changes the call, and are removed only after
 * transmit seals and submits them, so a failed send is left for retry. Received envelopes pass
 * authorize, validate and a store transaction before being acknowledged. transition enforces which
 * side may take each action from each state, and terminal states accept nothing further.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import kotlinx.serialization.encodeToString
import java.util.UUID

class CallSignallingService(
    private val crypto: SignalMessagingProvider,
    private val transport: EncryptedTransport,
    private val store: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val privacy: PrivacyService,
    private val now: () -> Long = { System.currentTimeMillis() }
) {
    // Senders skipped by the latest receive because they may not deliver yet; receive clears it
    // first and adds at most 16.
    private val held = linkedSetOf<DeviceId>()
    fun call(id: String) = store.transaction { it.calls[id] }
    // Lists calls addressed to this device that are still INCOMING and were created at most
    // maxAgeMillis ago (60 s by default).
    fun incoming(maxAgeMillis: Long = 60_000) = store.transaction { s ->
        s.calls.values.filter { it.callee == crypto.deviceId && it.state == SignallingState.INCOMING && now() - it.createdAt <= maxAgeMillis }
    }
    // Throws unless this device is active, the peer can receive, both hold the call permissions,
    // this device may send messages and privacy allows the peer; it then pins the peer's identity.
    // Every send and every received envelope goes through it.
    private fun authorize(peer: DeviceId) {
        val self = trust.requireActive(crypto.deviceId)
        if (!trust.canReceive(peer)) throw SecurityException("Peer unavailable")
        val remote = checkNotNull(trust.device(peer))
        check(self.permissions.sendMessages && self.permissions.receiveCalls && remote.permissions.receiveCalls)
        check(privacy.allowPeer(peer)) { "Peer blocked" }
        crypto.pinPeerIdentity(peer, DeviceTrustService.publicIdentity(remote))
    }
    suspend fun request(peer: DeviceId, callId: String = UUID.randomUUID().toString(), room: String? = null, video: Boolean = false): Result<String> = result {
        authorize(peer)
        // Both IDs must be in canonical lowercase UUID form, since a UUID prints as lowercase, so
        // an uppercase ID fails the round trip; a null room passes because null != false.
        require(UUID.fromString(callId).toString() == callId && room?.let { UUID.fromString(it).toString() == it } != false)
        val packet = store.transaction { s ->
            require(callId !in s.calls) { "Call already exists" }
            val call = SignallingCall(callId, crypto.deviceId, peer, SignallingState.OUTGOING, now(), room = room, video = video)
            s.calls[callId] = call
            // The OFFER always carries sequence 0 and is queued before sending, so it survives a
            // failed transmit.
            makePacket(call, SignalAction.OFFER, 0).also { s.outgoingSignals[it.id] = it }
        }
        transmit(packet)
        callId
    }
    suspend fun act(id: String, action: SignalAction): Result<Unit> = result {
        val current = checkNotNull(call(id)) { "Unknown call" }
        // Authorizes against the other party, whichever side of the call this device is on.
        authorize(if (current.caller == crypto.deviceId) current.callee else current.caller)
        val packet = store.transaction { s ->
            val call = checkNotNull(s.calls[id]) { "Unknown call" }
            check(s.devices[crypto.deviceId.value]?.status == DeviceStatus.ACTIVE)
            val next = transition(call, action, true)
            // Each local action takes the next sequence, e.g. localSequence 1 gives 2; addExact
            // throws rather than wrapping on overflow.
            val seq = Math.addExact(call.localSequence, 1L)
            val p = makePacket(call, action, seq)
            s.calls[id] = call.copy(state = next, localSequence = seq)
            s.outgoingSignals[p.id] = p
            p
        }
        transmit(packet)
    }
    suspend fun retry(): Result<Int> = result {
        // At most 100 queued packets are handled per call.
        val packets = store.transaction { it.outgoingSignals.values.take(100) }
        var n = 0
        for (p in packets) {
            // A peer that fails authorization throws and ends the whole retry.
            authorize(p.recipient)
            if (p.expiresAt < now()) {
                // Expired packets are dropped and their call is marked failed instead of being resent.
                store.transaction { s ->
                    s.outgoingSignals.remove(p.id)
                    // The call is set to FAILED whatever its current state.
                    s.calls[p.callId]?.let { s.calls[it.id] = it.copy(state = SignallingState.FAILED) }
                }
                continue
            }
            transmit(p); n++
        }
        n
    }
    fun heldSenders() = synchronized(held) { held.toSet() }
    suspend fun receive(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        var changed = 0
        synchronized(held) { held.clear() }
        transport.receive().forEach { wire ->
            val e = EncryptedEnvelope.decode(wire)
            if (e.channel != EnvelopeChannel.SIGNAL) return@forEach
            // Senders that may not deliver yet are remembered (up to 16) and their envelopes left unread.
            if (!trust.canReceive(e.sender)) { synchronized(held) { if (held.size < 16) held += e.sender }; return@forEach }
            authorize(e.sender)
            // The callback decodes and validates the payload before openOnce's result is used; the
            // packet is then decoded again from the returned bytes, which are zeroed afterwards.
            val plain = crypto.openOnce(e.sender, e.id, e.ciphertext) { bytes ->
                val decoded = try { serviceJson.decodeFromString<SignalPacket>(bytes.decodeToString()) } catch (ex: Exception) { throw IllegalArgumentException("Invalid service payload") }
                validate(decoded, e)
            }
            val p = try {
                try { serviceJson.decodeFromString<SignalPacket>(plain.decodeToString()) } catch (ex: Exception) { throw IllegalArgumentException("Invalid service payload") }
            } finally { plain.fill(0) }
            store.transaction { s ->
                if (p.id !in s.processedSignals && p.expiresAt >= now()) {
                    val existing = s.calls[p.callId]
                    if (p.action == SignalAction.OFFER) {
                        check(p.callee == crypto.deviceId && p.sender == p.caller)
                        // A repeated OFFER for a known call changes nothing if the parties match
                        // and throws otherwise.
                        if (existing == null) { s.calls[p.callId] = SignallingCall(p.callId, p.caller, p.callee, SignallingState.INCOMING, p.createdAt, remoteSequence = p.sequence, room = p.room, video = p.video); changed++ }
                        else check(existing.caller == p.caller && existing.callee == p.callee)
                    } else {
                        val call = checkNotNull(existing) { "Unknown call" }
                        require(call.caller == p.caller && call.callee == p.callee)
                        // Only a newer sequence on a live call applies: with remoteSequence 2, a
                        // packet with sequence 2 is ignored and one with 3 is applied.
                        if (p.sequence > call.remoteSequence && call.state !in terminal) { s.calls[call.id] = call.copy(state = transition(call, p.action, false), remoteSequence = p.sequence); changed++ }
                    }
                }
                // Throws once 10,000 processed IDs are held, so the envelope is not acknowledged.
                check(s.processedSignals.size < 10_000)
                s.processedSignals.add(p.id)
            }
            // Acknowledges only after the store transaction succeeds; an exception before this
            // leaves the envelope unacknowledged.
            transport.acknowledge(e.id)
        }
        changed
    }
    private val terminal = setOf(SignallingState.ENDED, SignallingState.CANCELLED, SignallingState.REJECTED, SignallingState.FAILED)
    private suspend fun transmit(packet: SignalPacket) {
        authorize(packet.recipient)
        // A missing session is built on demand, as for every other sealed send.
        if (!crypto.hasSession(packet.recipient)) crypto.establishSession(packet.recipient, transport.claimPreKey(packet.recipient))
        val plain = serviceJson.encodeToString(packet).encodeToByteArray()
        try {
            val ciphertext = crypto.sealOnce(packet.recipient, packet.id, plain)
            transport.submit(EncryptedEnvelope(packet.id, crypto.deviceId, packet.recipient, ciphertext, EnvelopeChannel.SIGNAL).encode())
            // The queue entry is removed only after submit returns, so a throwing submit keeps it
            // for retry.
            store.transaction { it.outgoingSignals.remove(packet.id) }
        } finally { plain.fill(0) }
    }
    // The recipient is the other party; the packet lives 60 s from creation.
    private fun makePacket(call: SignallingCall, action: SignalAction, sequence: Long) = SignalPacket(id = UUID.randomUUID().toString(), callId = call.id, sender = crypto.deviceId, recipient = if (call.caller == crypto.deviceId) call.callee else call.caller, caller = call.caller, callee = call.callee, action = action, sequence = sequence, createdAt = now(), expiresAt = Math.addExact(now(), 60_000L), room = call.room, video = call.video)
    private fun validate(p: SignalPacket, e: EncryptedEnvelope) {
        val id = Regex("[a-f0-9-]{36}")
        // Requires the fixed purpose tag, ids and sender matching the envelope, this device as
        // recipient, sender and recipient being exactly the caller and callee, 36-character
        // lowercase hex-and-hyphen IDs, a lifetime of 1 ms to 60 s and a creation time at most 5
        // minutes ahead of the local clock.
        require(p.purpose == "saatva-call-signalling-v1" && p.id == e.id && p.sender == e.sender && p.recipient == crypto.deviceId && p.caller != p.callee && setOf(p.sender, p.recipient) == setOf(p.caller, p.callee) && id.matches(p.callId) && p.sequence >= 0 && p.expiresAt - p.createdAt in 1..60_000L && p.createdAt <= now() + 300_000 && (p.room == null || id.matches(p.room)))
    }
    private fun transition(call: SignallingCall, action: SignalAction, local: Boolean): SignallingState {
        // True when the acting side is the caller: for local actions that is this device, and for
        // remote ones it is the sender, the party this device is not.
        val caller = if (local) crypto.deviceId == call.caller else crypto.deviceId != call.caller
        check(call.state !in terminal) { "Call is terminal" }
        return when (action) {
            SignalAction.OFFER -> error("Offer requires a new call")
            // On the callee's own record the state is INCOMING; on the caller's record a remote
            // ACCEPT arrives while OUTGOING, and either moves to CONNECTING.
            SignalAction.ACCEPT -> { check(!caller && call.state in setOf(SignallingState.INCOMING, SignallingState.OUTGOING)); SignallingState.CONNECTING }
            SignalAction.REJECT -> { check(!caller && call.state in setOf(SignallingState.INCOMING, SignallingState.OUTGOING)); SignallingState.REJECTED }
            SignalAction.CANCEL -> { check(caller && call.state in setOf(SignallingState.INCOMING, SignallingState.OUTGOING, SignallingState.CONNECTING)); SignallingState.CANCELLED }
            SignalAction.CONNECTED -> { check(call.state in setOf(SignallingState.CONNECTING, SignallingState.RECONNECTING, SignallingState.CONNECTED)); SignallingState.CONNECTED }
            SignalAction.RECONNECT -> { check(call.state in setOf(SignallingState.CONNECTED, SignallingState.CONNECTING, SignallingState.RECONNECTING)); SignallingState.RECONNECTING }
            // END and FAIL are allowed from any non-terminal state by either side.
            SignalAction.END -> SignallingState.ENDED
            SignalAction.FAIL -> SignallingState.FAILED
        }
    }
}
