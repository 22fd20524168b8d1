/*
 * Carries WebRTC call signalling (SDP offers and answers, ICE candidates and `app:*` frames) as
 * sealed packets on the media envelope channel, and converts captured PCM to 16 kHz mono. Each
 * public service method first resolves the call through `call`, which checks that this device
 * takes part and that the call is active, then reaches the native peer that `peer` creates lazily
 * and caches per call ID. Outgoing frames go through `send`, which seals a `MediaPacket` for the
 * other participant. `receive` opens incoming packets, drops duplicates and expired ones, and
 * dispatches them to the peer. The DTLS fingerprint taken from each accepted remote description is
 * kept per call so that `security` can compare it with the fingerprint the native stack
 * negotiated.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.domain.MediaConnectionPhase
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.io.Closeable
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.encodeToString
import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Returns the single SHA-256 DTLS fingerprint of an SDP, in upper case, and throws
 * `IllegalArgumentException` or `IllegalStateException` when the description fails any check.
 */
fun authenticatedMediaFingerprint(sdp: String): String {
    // The length bound applies before any parsing, so an empty SDP is rejected here.
    require(sdp.length in 1..32_000)
    val lines = sdp.lineSequence().map { it.trimEnd(*charArrayOf()) }.toList()
    require(lines.firstOrNull() == "")
    // SDES `a=crypto:` keying lines are refused, so media keys can come only from the DTLS
    // handshake tied to the fingerprint.
    require(lines.none { it.startsWith("a=crypto:") })
    // Each fingerprint line must be exactly 32 colon-separated hex pairs under `sha-256`; any
    // other hash or format makes `checkNotNull` throw.
    val fingerprints = lines.filter { it.startsWith("a=fingerprint:") }.map {
        checkNotNull(
            Regex("""a=fingerprint:sha-256 ((?:[A-Fa-f0-9]{2}:){31}[A-Fa-f0-9]{2})""")
                .matchEntire(it)
        ).groupValues[1].uppercase()
    }.distinct()
    // Two different fingerprints, or none, are refused.
    require(fingerprints.size == 1)
    val media = lines.filter { it.startsWith("m=audio ") || it.startsWith("m=video ") }.map { it.split(*charArrayOf()) }
    // An SDP port of `0` marks a disabled section, so only sections with a nonzero port count as
    // active.
    val active = media.filter { it.size >= 4 && it[1].substringBefore('/') != "0" }
    require(active.isNotEmpty())
    require(active.all { it[2] in setOf("", "") })
    return fingerprints.single()
}

// Downmixes 16-bit little-endian PCM to mono and linearly resamples it to 16 kHz.
fun pcm16kMono(data: ByteArray, sampleRate: Int, channels: Int): ShortArray {
    require(sampleRate in 8_000..192_000 && channels in 1..2)
    // Trailing bytes that do not fill a whole frame are dropped; for example, 1,765 bytes of
    // stereo give 441 frames.
    val frames = data.size / (channels * 2)
    val mono = FloatArray(frames) { frame ->
        var sum = 0f
        repeat(channels) { channel ->
            val i = (frame * channels + channel) * 2
            // Builds each little-endian sample from an unsigned low byte and a shifted high byte,
            // then narrows to `Short` to restore the sign.
            sum += ((data[i].toInt() and 0xff) or (data[i + 1].toInt() shl 8)).toShort().toFloat()
        }
        sum / channels
    }
    // Multiplying as `Long` prevents overflow on long buffers; for example, 441 frames at 44,100
    // Hz give 441 * 16,000 / 44,100 = 160 output samples.
    val outLength = (frames.toLong() * 16_000 / sampleRate).toInt()
    return ShortArray(outLength) { index ->
        val position = index.toDouble() * sampleRate / 16_000.0
        val left = position.toInt()
        // Clamping to the last frame keeps interpolation in range at the end of the buffer.
        val right = (left + 1).coerceAtMost(frames - 1)
        val fraction = (position - left).toFloat()
        val a = mono[left.coerceAtMost(frames - 1)]
        (a + (mono[right] - a) * fraction).toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
    }
}

/**
 * End-to-end encrypted WebRTC media/data control plane.
 *
 * A native libwebrtc adapter provides the SDP/ICE material; media keys are negotiated by DTLS-SRTP
 * between clients.
 */
class WebRtcMediaService(
    private val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    trust: DeviceTrustService,
    privacy: PrivacyService,
    private val state: LocalServiceStore,
    private val factory: NativeWebRtcFactory?,
    private val servers: List<IceServer>,
    private val now: () -> Long,
    private val mediaSubmit: (suspend (String, ByteArray) -> Unit)? = null,
    private val resolveAuthorizedCall: ((String) -> SignallingCall?)? = null,
) : Closeable {
    /**
     * Seals and opens media-channel payloads, and is authorized for the counterpart device each
     * time `call` succeeds.
     */
    private val channel = ServiceChannel(crypto, transport, trust, privacy, EnvelopeChannel.MEDIA)
    /**
     * Guarded by `lifecycle`; holds one native peer per call ID until `terminate` or `close`.
     */
    private val peers = mutableMapOf<String, NativeWebRtcPeer>()
    /**
     * Fingerprints from accepted remote descriptions, keyed by call ID, that `security` checks
     * against.
     */
    private val expectedFingerprints = ConcurrentHashMap<String, String>()
    private val lifecycle = Any()
    /**
     * Once set by `close`, `peer` refuses to create or return peers.
     */
    private var closed = false

    /** Invoked for authenticated `app:*` signaling frames. */
    @Volatile
    var onApp: ((String, String, String) -> Unit)? = null

    /**
     * Throws if the call is unknown, if this device is neither caller nor callee, or if the call
     * is not connecting, connected or reconnecting.
     */
    private fun call(id: String): SignallingCall {
        val call = checkNotNull(
            if (resolveAuthorizedCall == null) state.transaction { it.calls[id] } else resolveAuthorizedCall.invoke(id)
        )
        require(crypto.deviceId in setOf(call.caller, call.callee))
        require(call.state in setOf(SignallingState.CONNECTING, SignallingState.CONNECTED, SignallingState.RECONNECTING))
        channel.authorize(if (call.caller == crypto.deviceId) call.callee else call.caller)
        return call
    }

    /**
     * Returns the cached peer if one exists; otherwise it validates the call and the ICE server
     * expiry, then creates a peer, all under the lifecycle lock.
     */
    private fun peer(id: String): NativeWebRtcPeer = synchronized(lifecycle) {
        check(!closed)
        peers[id]?.let { return it }
        call(id)
        // A server without `expiresAt` never expires; any server whose expiry has passed blocks
        // peer creation.
        require(servers.none { it.expiresAt != null && it.expiresAt <= now() })
        val created = factory?.create(servers) ?: error("Native libwebrtc adapter unavailable")
        peers[id] = created
        created
    }

    fun iceCandidates(id: String): Flow<NativeIceCandidate> { call(id); return peer(id).iceCandidates() }
    fun connectionState(id: String): StateFlow<MediaConnectionPhase>? { call(id); return peer(id).connectionState() }
    suspend fun microphone(id: String, enabled: Boolean, confirmed: Boolean): Result<Unit> = result {
        // Enabling needs `confirmed`, while disabling is always allowed.
        require(confirmed || !enabled); call(id); peer(id).microphone(enabled)
    }
    suspend fun camera(id: String, enabled: Boolean, confirmed: Boolean, frontFacing: Boolean = true): Result<Unit> = result {
        require(confirmed || !enabled); call(id); peer(id).camera(enabled, frontFacing)
    }
    suspend fun lowData(id: String, enabled: Boolean): Result<Unit> = result { call(id); peer(id).lowData(enabled) }
    fun microphoneAudio(id: String): Flow<ShortArray>? { call(id); return peer(id).microphoneAudio() }

    private fun fingerprint(sdp: String): String = authenticatedMediaFingerprint(sdp)

    suspend fun offer(id: String, video: Boolean = false, iceRestart: Boolean = false): Result<Unit> = result {
        call(id)
        val peer = peer(id)
        val offer = peer.createOffer(video, iceRestart)
        // The offer is validated before it is applied or sent, so a description without exactly
        // one acceptable fingerprint never leaves the device.
        fingerprint(offer)
        peer.setLocalDescription("offer", offer)
        send(id, "offer", offer)
    }

    suspend fun ice(id: String, mid: String, index: Int, candidate: String): Result<Unit> = result {
        call(id)
        // These bounds match the checks that `receive` applies to incoming `ice` packets.
        require(mid.length <= 80 && index in 0..64 && candidate.length in 1..2000 && candidate.startsWith("candidate:"))
        send(id, "ice", candidate, mid, index)
    }

    /** Arbitrary authenticated app frames over the encrypted media channel. */
    suspend fun sendApp(id: String, type: String, payload: String): Result<Unit> = result {
        require(type.matches(Regex("app:[a-z-]{1,40}")) && payload.length <= 30_000)
        call(id)
        send(id, type, payload)
    }

    /**
     * The packet expires 60 seconds after `now()`, which is the window `receive` accepts;
     * `addExact` throws rather than wrap on overflow.
     */
    private suspend fun send(id: String, type: String, payload: String, mid: String? = null, index: Int? = null) {
        val call = call(id); val recipient = if (call.caller == crypto.deviceId) call.callee else call.caller
        val packet = MediaPacket(
            id = UUID.randomUUID().toString(), call = id, sender = crypto.deviceId, recipient = recipient,
            type = type, payload = payload, mid = mid, index = index, expiresAt = Math.addExact(now(), 60_000),
        )
        val bytes = serviceJson.encodeToString(packet).encodeToByteArray()
        // The plaintext and sealed buffers are zeroed in `finally`, so both are wiped even when
        // sealing or submitting throws.
        try {
            val sealed = channel.seal(recipient, packet.id, bytes)
            try {
                // The injected `mediaSubmit` replaces `transport.submit` whenever it is set.
                mediaSubmit?.invoke(id, sealed) ?: transport.submit(sealed)
            } finally { sealed.fill(0) }
        } finally { bytes.fill(0) }
    }

    /**
     * Returns how many packets were acted on, and stops at the first envelope that fails
     * validation, leaving that envelope unacknowledged.
     */
    suspend fun receive(): Result<Int> = result {
        var accepted = 0
        for (raw in transport.receive()) {
            // Envelopes from other channels are neither opened nor acknowledged, so they stay
            // available to other services.
            if (EncryptedEnvelope.decode(raw).channel != EnvelopeChannel.MEDIA) continue
            val (envelope, plaintext) = channel.open(raw) { bytes, verified ->
                val packet = try {
                    serviceJson.decodeFromString<MediaPacket>(bytes.decodeToString())
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
                // Inside `channel.open`, the packet ID and sender must match the verified envelope
                // and the recipient must be this device.
                require(packet.purpose == "saatva-webrtc-v1" && packet.id == verified.id &&
                    packet.sender == verified.sender && packet.recipient == crypto.deviceId && packet.payload.length <= 32_000)
            }
            val packet = try {
                try {
                    serviceJson.decodeFromString<MediaPacket>(plaintext.decodeToString())
                } catch (e: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
            } finally { plaintext.fill(0) }
            // The envelope sender must be the other participant in the call.
            // Packets for a call that is unknown or no longer active are acknowledged and skipped.
            val call = runCatching { call(packet.call) }.getOrNull()
            // Acknowledging here stops stale packets from being delivered again.
            if (call == null) { transport.acknowledge(envelope.id); continue }
            require(envelope.sender == if (call.caller == crypto.deviceId) call.callee else call.caller)
            val duplicate = state.transaction { it.processedSignals.contains("media:${packet.id}") }
            // Requires an unseen packet whose expiry lies within the next 60 seconds. A duplicate
            // or out-of-window packet is acknowledged without being processed or counted.
            if (!duplicate && now() < packet.expiresAt && packet.expiresAt <= now() + 60_000) {
                val peer = peer(packet.call)
                when (packet.type) {
                    "offer", "answer" -> {
                        // The fingerprint is checked before the remote description is applied and
                        // is kept only if applying it succeeds.
                        val fp = fingerprint(packet.payload)
                        peer.setRemoteDescription(packet.type, packet.payload)
                        expectedFingerprints[packet.call] = fp
                        // An incoming offer is answered right away; the answer is checked, applied
                        // locally and sent back through `send`.
                        if (packet.type == "offer") { val answer = peer.createAnswer(); fingerprint(answer); peer.setLocalDescription("answer", answer); send(packet.call, "answer", answer) }
                    }
                    "ice" -> {
                        val index = packet.index
                        require(
                            packet.payload.startsWith("candidate:") && packet.payload.length <= 2_000 &&
                            index != null && index in 0..64 &&
                            packet.mid != null && packet.mid.length <= 80
                        )
                        peer.addIceCandidate(packet.mid, index, packet.payload)
                    }
                    else -> {
                        // Any type other than offer, answer or ice must be a well-formed `app:*`
                        // name, or the loop aborts.
                        check(packet.type.matches(Regex("app:[a-z-]{1,40}"))) { "Unsupported media command" }
                        onApp?.invoke(packet.call, packet.type, packet.payload)
                    }
                }
                // Recording the ID makes replays count as duplicates; once 10,000 IDs are stored,
                // this `require` throws.
                state.transaction { require(it.processedSignals.size < 10_000); it.processedSignals.add("media:${packet.id}") }
                accepted++
            }
            transport.acknowledge(envelope.id)
        }
        accepted
    }

    /**
     * Before DTLS or SRTP reports anything, the assessment is returned unchecked.
     */
    fun security(id: String): Result<MediaSecurityAssessment> = runCatching {
        call(id); val assessment = peer(id).security()
        if (assessment.dtlsConnected || assessment.srtpActive) {
            require(assessment.dtlsConnected && assessment.srtpActive)
            // `checkNotNull` fails if no remote description has been accepted for this call.
            require(assessment.remoteFingerprint?.uppercase() == checkNotNull(expectedFingerprints[id]))
        }
        assessment
    }

    fun terminate(id: String) {
        // Removes the entries under the lock and closes the peer outside it; an unknown ID does
        // nothing.
        synchronized(lifecycle) { expectedFingerprints.remove(id); peers.remove(id) }?.close()
    }

    override fun close() {
        // Snapshots and clears the peers under the lock, then closes them outside it; later `peer`
        // calls fail on `closed`.
        val values = synchronized(lifecycle) { closed = true; peers.values.toList().also { peers.clear(); expectedFingerprints.clear() } }
        values.forEach { it.close() }
    }
}

/**
 * Signalling packet that is serialized to JSON before sealing. The default `purpose` must stay
 * equal to the value `receive` requires.
 */
@Serializable
private data class MediaPacket(
    val purpose: String = "saatva-webrtc-v1",
    val id: String,
    val call: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val type: String,
    val payload: String,
    val mid: String? = null,
    val index: Int? = null,
    val expiresAt: Long,
)
