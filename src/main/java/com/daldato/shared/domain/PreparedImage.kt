/*
 * Raw image bytes with MIME type and pixel size.
 */
package com.daldato.shared.domain

class PreparedImage(
    val bytes: ByteArray,
    val mime: String,
    val width: Int,
    val height: Int,
) {
    /**
     * Zeroes the shared array in place, so every holder of it sees zeros.
     */
    fun clear() { bytes.fill(0) }

    /**
     * Keeps bytes and fields out of logs.
     */
    override fun toString(): String = "PreparedImage(redacted)"
}
