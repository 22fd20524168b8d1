/*
 * Bounded in-memory byte sink for images with a caller-chosen limit, 4 MiB by default; close
 * zero-fills the buffer and resets the count.
 */
package com.daldato.shared.services

import java.io.ByteArrayOutputStream
import java.io.Closeable

class SensitiveImageOutput(private val limit: Int = 4 * 1024 * 1024) : ByteArrayOutputStream(), Closeable {
    override fun write(bytes: ByteArray, offset: Int, length: Int) {
        require(count.toLong() + length <= limit)
        super.write(bytes, offset, length)
    }

    override fun write(value: Int) {
        require(count < limit)
        super.write(value)
    }

    override fun close() {
        // fill covers the whole backing array, including capacity beyond count, before reset sets
        // count back to 0.
        buf.fill(0)
        reset()
    }
}
