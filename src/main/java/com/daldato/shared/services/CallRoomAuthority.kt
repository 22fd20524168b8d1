package com.daldato.shared.services

import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.UserId

/**
 * Backend surface the call coordinator drives: creating, joining and leaving calls,
 * media submission, call state, ICE servers and transcription.
 */
interface CallRoomAuthority {
    /**
     * Each operation returns a Result, so callers branch on success or failure.
     */
    suspend fun createCall(video: Boolean, invited: Set<UserId>): Result<GroupCallRoom>

    suspend fun joinCall(id: String): Result<GroupCallRoom>

    /**
     * Leaves the call. A failure comes back as a typed Result so the caller can still
     * clean up local state.
     */
    suspend fun leaveCall(id: String): Result<GroupCallRoom>

    /**
     * Takes ciphertext, so encryption happens before this call.
     */
    suspend fun submitMedia(id: String, ciphertext: ByteArray): Result<Unit>

    /**
     * Returns the same room type as create, join and leave, so the caller can refresh its view
     * from any of them.
     */
    suspend fun callState(id: String): Result<GroupCallRoom>

    /** ICE servers for the call. */
    suspend fun callIceServers(id: String): Result<List<IceServer>>

    /**
     * Forwards PCM audio for transcription. By default transcription is unavailable.
     */
    suspend fun transcribe(
        id: String,
        stream: String,
        sequence: Int,
        languageHint: String,
        pcm: ByteArray,
    ): Result<List<CallTranscriptSegment>> =
        Result.failure(CommunicationsException(CommunicationsFailure.CONFIGURATION_UNAVAILABLE))
}
