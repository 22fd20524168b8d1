/*
 * Wraps a ciphertext's type code and its bytes.
 */
package com.daldato.shared.crypto

class SignalCiphertext(
    val type: Int,
    val bytes: ByteArray,
) {
    /**
     * Prints neither type nor bytes.
     */
    override fun toString(): String = "SignalCiphertext(redacted)"
}
