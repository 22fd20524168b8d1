/*
 * Carries voice bytes and duration; close zeroes the bytes, toString hides them.
 */
package com.daldato.shared.services

import java.io.Closeable

public class EncodedVoice(public val bytes: ByteArray, public val durationMillis: Long) : Closeable {
    override fun close() = bytes.fill(0)
    override fun toString(): String = "EncodedVoice(redacted)"
}
