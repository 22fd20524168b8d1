/*
 * In-memory byte sink for audio, capped at 4 MiB; any write past the cap throws, and close wipes
 * the buffer.
 */
package com.daldato.shared.services

import java.io.ByteArrayOutputStream
import java.io.Closeable

class SensitiveAudioOutput : ByteArrayOutputStream(), Closeable {
    override fun write(bytes: ByteArray, offset: Int, length: Int) {
        // Widening to Long keeps count plus length from overflowing Int before the comparison.
        require(count.toLong() + length <= 4L * 1024L * 1024L)
        super.write(bytes, offset, length)
    }

    override fun write(value: Int) {
        require(count < 4 * 1024 * 1024)
        super.write(value)
    }

    override fun close() {
        buf.fill(0)
        reset()
    }
}
