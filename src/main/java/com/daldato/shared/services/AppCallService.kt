package com.daldato.shared.services

import com.daldato.shared.domain.CallTranscriptSegment
import com.daldato.shared.domain.GroupCallRoom
import com.daldato.shared.domain.UserId

/**
 * Each call builds a new stateless adapter that forwards every method to this backend unchanged.
 */
public fun HttpIdentityBackend.callRooms(): CallRoomAuthority =
    object : CallRoomAuthority {
        // The this@callRooms qualifier is required, since an unqualified call would resolve to the
        // object's own override and recurse forever.
        override suspend fun createCall(video: Boolean, invited: Set<UserId>) =
            this@callRooms.createCall(video, invited)

        override suspend fun callState(id: String) = this@callRooms.callState(id)

        override suspend fun joinCall(id: String) = this@callRooms.joinCall(id)

        override suspend fun leaveCall(id: String) = this@callRooms.leaveCall(id)

        override suspend fun callIceServers(id: String) = this@callRooms.callIceServers(id)

        override suspend fun submitMedia(id: String, ciphertext: ByteArray) =
            this@callRooms.submitMedia(id, ciphertext)

        override suspend fun transcribe(
            id: String,
            stream: String,
            sequence: Int,
            languageHint: String,
            pcm: ByteArray,
        ) = this@callRooms.transcribe(id, stream, sequence, languageHint, pcm)
    }
