/*
 * Runs a group call as a mesh of one WebRTC leg per remote member, all carried by a single
 * WebRtcMediaService and keyed by a call id built from the room id and the two device ids. Each
 * per-peer operation resolves its peer through room(), which re-reads the current room and checks
 * its membership and trust. It then records the room as the accepted snapshot and ends the legs of
 * members who left. The shared fields previous and known change only under guard. Any failed check
 * closes the whole service, so later calls fail the closed check.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCallMember
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.messaging.EncryptedTransport
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Adapts group call rooms of up to four devices to deterministic per-peer WebRTC legs. */
class GroupWebRtcMediaService(
    crypto: LibSignalMessagingProvider,
    transport: EncryptedTransport,
    private val trust: DeviceTrustService,
    privacy: PrivacyService,
    state: LocalServiceStore,
    factory: NativeWebRtcFactory,
    servers: List<IceServer>,
    now: () -> Long,
    private val currentRoom: () -> GroupCallRoom,
    submit: suspend (String, ByteArray) -> Unit,
) : Closeable {
    private val local = crypto.deviceId
    private val guard = Any()
    private var closed = false
    /**
     * Last accepted snapshot; null until the first successful room() call, after which the id,
     * initiator and video flag are pinned to it.
     */
    private var previous: GroupCallRoom? = null
    /**
     * Remote device ids from the accepted room; the difference against a new snapshot decides
     * which legs are terminated.
     */
    private val known = linkedSetOf<DeviceId>()
    /**
     * Handlers are keyed by leg call id, so one dispatcher on media can route app messages to the
     * right peer.
     */
    private val appHandlers = ConcurrentHashMap<String, (String, String) -> Unit>()
    /**
     * mediaSubmit refuses call ids that match no current remote member. resolveAuthorizedCall maps
     * a call id back to its peer and puts the lower device id first: local "b" with peer "a" gives
     * ("a", "b").
     */
    internal val media = WebRtcMediaService(
        crypto, transport, trust, privacy, state, factory, servers, now,
        mediaSubmit = { call, bytes -> val room = room(); require(room.members.any { it.deviceId != local && identifier(room.id, it.deviceId) == call }); submit(room.id, bytes) },
        resolveAuthorizedCall = { call -> val room = room(); val peer = room.members.single { it.deviceId != local && identifier(room.id, it.deviceId) == call }.deviceId; SignallingCall(call, listOf(local, peer).sortedBy(DeviceId::value)[0], listOf(local, peer).sortedBy(DeviceId::value)[1], SignallingState.CONNECTING, 0) },
    )

    /** Derives a leg's call id from the room id and the two sorted device ids. */
    private fun identifier(room: String, peer: DeviceId): String {
        // Sorting lets both endpoints derive the same id: local "b" with peer "a" and local "a"
        // with peer "b" both yield ":a:b".
        val sorted = listOf(local.value, peer.value).sorted()
        // A name-based UUID, so the same room and device pair always maps to the same call id.
        return UUID.nameUUIDFromBytes("saatva-mesh-v1:$room:${sorted[0]}:${sorted[1]}".encodeToByteArray()).toString()
    }

    internal fun room(): GroupCallRoom = try {
        val observed: Pair<GroupCallRoom, Set<DeviceId>> = synchronized(guard) {
            check(!closed)
            val room = currentRoom()
            // A size of 1 is allowed, which leaves only the local device and no legs.
            require(room.members.size in 1..4 && room.revision >= 1 && !room.ended)
            // The round trip requires canonical lowercase form, so an uppercase id is rejected.
            require(UUID.fromString(room.id).toString() == room.id)
            require(room.members.map { it.userId }.distinct().size == room.members.size)
            require(room.members.map { it.deviceId }.distinct().size == room.members.size)
            require(room.members.any { it.deviceId == local })
            val localDevice = trust.requireActive(local)
            require(localDevice.permissions.receiveCalls)
            // Every member must match a known device of the same user that can receive calls.
            room.members.forEach { member ->
                val device = checkNotNull(trust.device(member.deviceId))
                require(device.userId == member.userId && device.permissions.receiveCalls && trust.canReceive(device.deviceId))
            }
            previous?.let { old ->
                // Initiator, call identity and media kind never change. A repeated membership revision is
                // fully idempotent; an older snapshot or a different same-revision room is
                // rejected without moving the accepted tail.
                require(room.id == old.id && room.initiator == old.initiator && room.video == old.video && room.revision >= old.revision)
                // With an accepted revision of 3, revision 4 passes, revision 3 passes only if the
                // room is identical, and revision 2 already failed above.
                require(room.revision > old.revision || room == old)
            }
            previous = room
            val current = room.members.map(GroupCallMember::deviceId).filterNot(local::equals).toSet()
            // Example: known {A, B} and remote members {B, C} give removed {A}, and known becomes
            // {B, C}.
            val removed = known - current
            known.removeAll(removed)
            known.addAll(current)
            room to removed
        }
        // Legs are terminated after guard is released, so media work never runs while the lock is
        // held.
        observed.second.forEach { peer -> media.terminate(identifier(observed.first.id, peer)) }
        observed.first
    } catch (e: Exception) {
        // Stale or malformed membership cannot remain reachable through previously opened leg proxies.
        close()
        // The service is already closed; the original failure still reaches the caller.
        throw e
    }

    /**
     * The peer must be a remote member of the freshly validated room.
     */
    internal fun leg(peer: DeviceId): String { val room = room(); require(peer != local && room.members.any { it.deviceId == peer }); return identifier(room.id, peer) }
    /**
     * The media kind comes from the room, so every offer matches the room's video flag.
     */
    suspend fun offer(peer: DeviceId, iceRestart: Boolean = false) = result { val room = room(); media.offer(leg(peer), room.video, iceRestart).getOrThrow() }
    suspend fun receive() = result { room(); media.receive().getOrThrow() }
    fun refresh(): Result<Unit> = runCatching { room(); Unit }
    fun iceCandidates(peer: DeviceId) = media.iceCandidates(leg(peer))
    fun connectionState(peer: DeviceId) = media.connectionState(leg(peer))
    suspend fun ice(peer: DeviceId, candidate: NativeIceCandidate) = result { media.ice(leg(peer), candidate.mid, candidate.index, candidate.candidate).getOrThrow() }
    suspend fun microphone(peer: DeviceId, enabled: Boolean, confirmed: Boolean) = result { media.microphone(leg(peer), enabled, confirmed).getOrThrow() }
    suspend fun lowData(peer: DeviceId, enabled: Boolean) = result { room(); media.lowData(leg(peer), enabled).getOrThrow() }
    fun microphoneAudio(peer: DeviceId) = media.microphoneAudio(leg(peer))
    suspend fun sendApp(peer: DeviceId, type: String, payload: String) = result { room(); media.sendApp(leg(peer), type, payload).getOrThrow() }
    /**
     * Each call installs the same routing lambda on media; handlers registered for other peers
     * stay in appHandlers.
     */
    fun onApp(peer: DeviceId, handler: (String, String) -> Unit) { val call = leg(peer); appHandlers[call] = handler; media.onApp = { received, type, payload -> appHandlers[received]?.invoke(type, payload) } }
    /**
     * Turning the camera on requires a video room; turning it off is allowed in any room.
     */
    suspend fun camera(peer: DeviceId, enabled: Boolean, confirmed: Boolean, frontFacing: Boolean = true) = result { require(!enabled || room().video); media.camera(leg(peer), enabled, confirmed, frontFacing).getOrThrow() }
    fun security(peer: DeviceId) = runCatching { media.security(leg(peer)).getOrThrow() }

    /**
     * closed is set under guard, so a concurrent room() fails its check; media is closed after the
     * lock is released.
     */
    override fun close() { synchronized(guard) { closed = true; known.clear() }; media.close() }
}
