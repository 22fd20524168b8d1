/*
 * Records, sends and plays back voice messages. A native capture is started, then stopped to yield
 * audio bytes that are checked, prepared as a VOICE attachment and sent to a peer in a
 * conversation. Playback receives a message's attachment reference, requires it to be VOICE and
 * downloads its bytes into a PlaybackBuffer. The capture must be started before sendCapture stops
 * it.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.util.concurrent.CancellationException

class VoiceMessageService(
    private val attachments: AttachmentService,
    private val messages: AttachmentMessagingService,
) {
    // Failed requirements map to INVALID_INPUT, other non-communication errors to STORAGE_FAILURE.
    suspend fun startCapture(capture: NativeVoiceCapture, confirmed: Boolean): Result<Unit> = try {
        // An unconfirmed request throws IllegalArgumentException, so it comes back as
        // INVALID_INPUT without touching the capture.
        require(confirmed)
        capture.start().getOrThrow()
        Result.success(Unit)
    } catch (e: CancellationException) {
        // Cancellation is rethrown so coroutine cancellation propagates instead of becoming a
        // failed Result.
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
    suspend fun sendCapture(
        peer: DeviceId,
        conversation: ConversationId,
        capture: NativeVoiceCapture,
        confirmed: Boolean,
    ): Result<MessageId> = try {
        require(confirmed)
        val voice = capture.stop().getOrThrow()
        // The inner try closes the captured voice whether the check and send succeed or throw,
        // before the outer catches map any error.
        val id = try {
            requireOpus(voice.bytes)
            // The MIME type is fixed to audio/ogg here, while sendRecorded takes any
            // caller-supplied type.
            sendRecorded(peer, conversation, voice.bytes, "audio/ogg", voice.durationMillis).getOrThrow()
        } finally {
            voice.close()
        }
        Result.success(id)
    } catch (e: CancellationException) {
        throw e
    } catch (e: CommunicationsException) {
        Result.failure(e)
    } catch (e: IllegalArgumentException) {
        Result.failure(CommunicationsException(CommunicationsFailure.INVALID_INPUT))
    } catch (e: Exception) {
        Result.failure(CommunicationsException(CommunicationsFailure.STORAGE_FAILURE))
    }
    suspend fun sendRecorded(
        peer: DeviceId,
        conversation: ConversationId,
        bytes: ByteArray,
        mime: String,
        durationMillis: Long,
    ): Result<MessageId> = result {
        val reference = attachments.prepare(AttachmentKind.VOICE, mime, bytes, durationMillis = durationMillis).getOrThrow()
        messages.send(peer, conversation, reference).getOrThrow()
    }
    suspend fun playback(id: MessageId): Result<PlaybackBuffer> = result {
        val reference = messages.receive(id).getOrThrow()
        // A message whose attachment is not VOICE fails this requirement, so nothing is downloaded
        // for it.
        require(reference.kind == AttachmentKind.VOICE)
        PlaybackBuffer(attachments.download(reference).getOrThrow())
    }
}
