/*
 * Contract for a closeable voice recorder whose start, stop and cancel report failure through
 * Result and whose state is a StateFlow, plus an Opus byte check.
 */
package com.daldato.shared.services

import java.io.Closeable

import kotlin.Result
import kotlin.Unit

import kotlinx.coroutines.flow.StateFlow

interface NativeVoiceCapture : Closeable {
    val state: StateFlow<VoiceCaptureState>
    suspend fun start(): Result<Unit>
    suspend fun stop(): Result<EncodedVoice>
    suspend fun cancel(): Result<Unit>
}

// Requires an Ogg container whose first bytes carry an "OpusHead" marker.
internal fun requireOpus(bytes: ByteArray) {
    // Size must be 32 bytes to 4 MiB, and the first four bytes must read OggS.
    require(bytes.size in 32..4_194_304 && bytes.copyOfRange(0, 4).decodeToString() == "OggS")
    // Scans offsets 0 to min(256, size - 8) for the eight-byte marker; any failed require throws
    // IllegalArgumentException.
    require("OpusHead".encodeToByteArray().let { marker -> (0..minOf(256, bytes.size - marker.size)).any { offset -> marker.indices.all { bytes[offset + it] == marker[it] } } })
}
