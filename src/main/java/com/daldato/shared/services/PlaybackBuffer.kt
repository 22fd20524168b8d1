/*
 * Lends its bytes for scoped reading and zeroes them on close, after which useBytes throws
 * IllegalStateException.
 */
package com.daldato.shared.services

import java.io.Closeable

class PlaybackBuffer(private val bytes: ByteArray) : Closeable {
    private var closed = false
    fun <T> useBytes(action: (ByteArray) -> T): T {
        check(!closed)
        return action(bytes)
    }
    override fun close() {
        bytes.fill(0)
        closed = true
    }
}
