/*
 * A suspending contract that takes raw audio bytes and a MIME type; runsOnDevice flags local
 * execution.
 */
package com.daldato.shared.services

/** Speech-to-text for recorded audio. */
public interface LocalSpeechTranscriber {
    public val runsOnDevice: Boolean
    public suspend fun transcribe(audio: ByteArray, mime: String): Transcript
}
