// Stands in for the project's AndroidWebRtcPeer (shared/services), the libwebrtc PeerConnection
// wrapper, in tests: it keeps what the call asked of it (microphone, camera, low-data) instead of
// driving native tracks, answers offers with plain SDP text, and gathers no ICE candidates.
package com.daldato.shared.services

import com.daldato.shared.domain.MediaConnectionPhase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AndroidWebRtcPeer(private val micFrames: Flow<ShortArray>) : NativeWebRtcPeer {
    @Volatile var microphoneOn = false
    @Volatile var cameraOn = false
    @Volatile var lowData = false
    private val phase = MutableStateFlow(MediaConnectionPhase.NEW)

    private fun sdp(type: String) = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=$type\r\nt=0 0\r\n" +
        "a=fingerprint:sha-256 ${List(32) { "AB" }.joinToString(":")}\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\n"

    override suspend fun createOffer(video: Boolean, iceRestart: Boolean) = sdp("offer")
    override suspend fun createAnswer() = sdp("answer")
    override suspend fun setLocalDescription(type: String, sdp: String) = Unit
    override suspend fun setRemoteDescription(type: String, sdp: String) = Unit
    override suspend fun addIceCandidate(mid: String, index: Int, candidate: String) = Unit
    override fun security() = MediaSecurityAssessment(false, false, null)
    override fun connectionState(): StateFlow<MediaConnectionPhase> = phase
    override fun microphoneAudio(): Flow<ShortArray> = micFrames
    override suspend fun lowData(enabled: Boolean) { lowData = enabled }
    override suspend fun camera(enabled: Boolean, frontFacing: Boolean) { cameraOn = enabled }
    override suspend fun microphone(enabled: Boolean) { microphoneOn = enabled }
    override fun close() { phase.value = MediaConnectionPhase.CLOSED }
}
