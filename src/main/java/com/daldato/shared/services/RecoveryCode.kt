package com.daldato.shared.services

import java.io.ByteArrayOutputStream

/**
 * The 32-byte recovery key, as 52 characters of RFC 4648 base32.
 *
 * Reading it back is case-insensitive, and spaces, `-`, tabs and newlines are ignored.
 */
object RecoveryCode {
    private const val ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    /** Formatted in groups of four separated by spaces. */
    fun format(key: ByteArray): String {
        require(key.size == 32)
        val sb = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in key) {
            // buffer is never masked. Old high bits shift out harmlessly, since at most the low 12
            // bits are ever read.
            buffer = (buffer shl 8) or (b.toInt() and 0xff)
            bits += 8
            while (bits >= 5) {
                sb.append(ALPHABET[(buffer shr (bits - 5)) and 31])
                bits -= 5
            }
        }
        // 256 bits give 51 full characters with one bit to spare. That bit is padded with four
        // zero bits into a 52nd character.
        if (bits > 0) sb.append(ALPHABET[(buffer shl (5 - bits)) and 31])
        return sb.toString().chunked(4).joinToString(" ")
    }

    /**
     * Null for anything other than a complete, canonical code — no aliases and no slack bits.
     *
     * Fifty-two characters carry 260 bits, four more than the 256 the key needs. Checking that the
     * leftover bits are zero means one code answers to one key.
     */
    fun parse(code: String): ByteArray? {
        val s = code.uppercase().filterNot { it == ' ' || it == '-' || it == '\n' || it == '\t' }
        if (s.length != 52) return null
        // This check must come first, because indexOf returns −1 for an unknown character and
        // would set every bit of buffer.
        if (s.any { it !in ALPHABET }) return null
        val out = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (c in s) {
            buffer = (buffer shl 5) or ALPHABET.indexOf(c)
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xff)
                bits -= 8
            }
        }
        // After 52 characters four bits are left over (260 − 256). They must be zero, otherwise
        // several codes would decode to the same key.
        if (bits > 0 && ((1 shl bits) - 1 and buffer) != 0) return null
        val bytes = out.toByteArray()
        return bytes.takeIf { it.size == 32 }
    }
}
