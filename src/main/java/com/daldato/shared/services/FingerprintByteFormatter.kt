/*
 * Turns one byte into two lowercase hex digits, so 10 gives "0a" and -1 gives "ff".
 */
package com.daldato.shared.services

private object FingerprintByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte) = "%02x".format(b)
}
