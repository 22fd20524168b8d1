package com.daldato.shared.crypto

import java.io.ByteArrayOutputStream

/**
 * An in-memory output stream for key material; [wipe] zeroes its buffer once the bytes are taken.
 */
internal class SecretBuffer : ByteArrayOutputStream() {
    fun wipe() {
        buf.fill(0)
        reset()
    }
}
