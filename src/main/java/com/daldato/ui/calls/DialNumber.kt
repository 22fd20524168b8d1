package com.daldato.ui.calls

import com.daldato.ui.localization.Strings

/**
 * Pure rules for the keypad's staged number.
 *
 * Input is number-shaped: digits plus `*`, `#` and a leading `+`.
 */
object DialNumber {
    /** The longest number the field will stage. */
    const val MAX_LENGTH = 24
    /**
     * Characters outside this set, such as letters and spaces, are rejected by append.
     */
    private const val ALLOWED = "0123456789*#+"

    /** The field's state after [c], or unchanged when [c] is not accepted. */
    fun append(current: String, c: Char): String =
        if (c !in ALLOWED || current.length >= MAX_LENGTH) {
            // A full field ignores further keys, so with MAX_LENGTH 24 the 25th key leaves the
            // text unchanged.
            current
        } else if (c == '+' && current.isNotEmpty()) {
            // A plus sign is only accepted as the first character.
            current
        } else {
            current + c
        }

    /**
     * An empty field stays empty, because dropLast on an empty string returns it unchanged.
     */
    fun backspace(current: String): String = current.dropLast(1)

    /** True when the staged text contains at least one digit. */
    fun isDialable(number: String): Boolean = number.any { it.isDigit() }

    /**
     * The number as spoken: `*`, `#` and `+` become words, characters are
     * separated by spaces.
     */
    fun spoken(number: String): String = number.map { c ->
        when (c) {
            '*' -> Strings.key_star
            '#' -> Strings.key_hash
            '+' -> Strings.key_plus
            else -> c.toString()
        }
    }.joinToString(" ")
}
