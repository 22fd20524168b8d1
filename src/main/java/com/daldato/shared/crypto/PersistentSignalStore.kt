package com.daldato.shared.crypto

import java.io.DataInputStream
import java.io.DataOutputStream

internal fun encodeFields(block: DataOutputStream.() -> Unit): ByteArray {
    val out = SecretBuffer()
    try {
        DataOutputStream(out).use(block)
        return out.toByteArray()
    } finally {
        // Runs even when block throws.
        out.wipe()
    }
}

internal fun DataOutputStream.field(value: ByteArray) {
    writeInt(value.size)
    write(value)
}

internal fun DataInputStream.field(max: Int): ByteArray {
    val size = readInt()
    // Rejects empty or over-max lengths, and sizes beyond available bytes, before allocating.
    require(size in 1..max && size <= available())
    return ByteArray(size).also(this::readFully)
}
