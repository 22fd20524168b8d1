/*
 * A 600-character paste is stored as its first 500 characters, and shorter values pass through
 * unchanged.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

/** Caps edits at 500 characters. */
internal class VayaMemoryTextLimit(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) =
        setText(text, value.take(500))
}
