/*
 * Holds a validated one-time code in a private char copy, which useValue reads until clear zeroes
 * it.
 */
package com.daldato.shared.domain

class OtpCode(input: CharArray) {
    private val value: CharArray = input.copyOf()
    private var cleared: Boolean = false

    init {
        // Accepts 4 to 12 ASCII letters or digits; anything else zeroes the copy before throwing.
        val valid = value.size in 4..12 && value.all { it.isLetterOrDigit() && it.code < 128 }
        if (!valid) {
            value.fill('\u0000')
            throw IllegalArgumentException("Invalid OTP input")
        }
    }

    fun <R> useValue(block: (CharArray) -> R): R {
        check(!cleared)
        return block(value)
    }

    fun clear() {
        value.fill('\u0000')
        cleared = true
    }

    override fun toString(): String = "OtpCode(redacted)"
}
