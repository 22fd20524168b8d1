/*
 * Wraps a platform WebRTC peer connection for offer/answer signalling, ICE candidate exchange and
 * local camera and microphone control. Callers create an offer or answer, apply it with
 * setLocalDescription, set the remote description and pass remote candidates to addIceCandidate.
 * Optional hooks have defaults, so a minimal peer needs only the signalling and security members.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.MediaConnectionPhase

import java.io.Closeable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

interface NativeWebRtcPeer : Closeable {
    suspend fun createOffer(video: Boolean, iceRestart: Boolean): String
    suspend fun createAnswer(): String
    suspend fun setLocalDescription(type: String, sdp: String)
    suspend fun setRemoteDescription(type: String, sdp: String)
    suspend fun addIceCandidate(mid: String, index: Int, candidate: String)
    fun security(): MediaSecurityAssessment
    /**
     * By default no local candidates are emitted, so nothing is sent to the remote side.
     */
    fun iceCandidates(): Flow<NativeIceCandidate> = emptyFlow()
    // Null when the platform peer does not report its connection phase.
    fun connectionState(): StateFlow<MediaConnectionPhase>? = null
    // Null when the platform peer does not expose microphone frames.
    fun microphoneAudio(): Flow<ShortArray>? = null
    /**
     * By default the low-data setting is accepted and ignored.
     */
    suspend fun lowData(enabled: Boolean) {}
    /**
     * By default this throws MEDIA_UNAVAILABLE, so a peer without a camera fails loudly instead of
     * silently succeeding.
     */
    suspend fun camera(enabled: Boolean, frontFacing: Boolean = true)
        { throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE) }
    suspend fun microphone(enabled: Boolean)
        { throw CommunicationsException(CommunicationsFailure.MEDIA_UNAVAILABLE) }
}
