package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class TranscriptCollector(
    private val failed: Ref.BooleanRef,
    private val buffer: ShortArray,
    private val filled: Ref.IntRef,
    private val chunkStart: Ref.LongRef,
    private val connected: Long,
    private val owner: AppCallService,
    private val call: AppCall,
    private val stream: String,
    private val sequence: Ref.IntRef,
    private val service: GroupWebRtcMediaService,
    private val device: DeviceId,
) : FlowCollector<ShortArray> {
    override suspend fun emit(samples: ShortArray) {
        // Once a transcription has failed, all later samples are dropped.
        if (failed.element) return
        var offset = 0
        while (offset < samples.size) {
            // Copies no more than the free space, so one input can fill several windows.
            val take = minOf(samples.size - offset, buffer.size - filled.element)
            System.arraycopy(samples, offset, buffer, filled.element, take)
            filled.element += take
            offset += take
            if (filled.element < buffer.size) continue
            val window = buffer.copyOf()
            // Window start relative to connection time, read before chunkStart moves on.
            val windowOffset = chunkStart.element - connected
            filled.element = 0
            chunkStart.element = owner.now()
            // Muted or quiet windows (RMS below 300) are discarded but still advance chunkStart.
            if (owner.state.value?.muted == true || owner.rms(window) < 300.0) continue
            // PCM16 little-endian.
            val pcm = ByteArray(window.size * 2)
            for (index in window.indices) {
                val sample = window[index]
                pcm[index * 2] = sample.toByte()
                pcm[index * 2 + 1] = sample.toInt().shr(8).toByte()
            }
            val result = owner.backend.transcribe(call.room, stream, sequence.element++, owner.transcriptLanguage, pcm)
            val error = result.exceptionOrNull()
            if (error != null) {
                owner.note("transcribe", error)
                // Latches the failure so later emits return at once.
                failed.element = true
                owner.state.value = owner.state.value?.copy(transcript = TranscriptPhase.UNAVAILABLE)
                owner.commands.add(AppCallService.Command.StopTranscript)
                return
            }
            result.getOrThrow().filter { it.final && it.text.isNotBlank() }.forEach { segment ->
                val line = TranscriptLine(
                    isMe = true,
                    atMs = (windowOffset + segment.startMs).coerceAtLeast(0),
                    text = segment.text.trim().take(2000),
                    language = segment.language.take(16),
                )
                owner.state.value = owner.state.value?.let {
                    // Kept sorted by time and capped at the latest 2000 lines.
                    it.copy(lines = (it.lines + line).sortedBy(TranscriptLine::atMs).takeLast(2000))
                }
                // Sent to the peer device as a wire record carrying time, text and language.
                val wire = TranscriptWireLine(line.atMs, line.text, line.language)
                service.sendApp(
                    device,
                    "app:transcript-line",
                    serviceJson.encodeToString(TranscriptWireLine.serializer(), wire),
                )
            }
        }
    }
}
