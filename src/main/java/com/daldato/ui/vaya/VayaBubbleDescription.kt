/*
 * Sets the accessibility description of a chat line, prefixed by who said it.
 */
package com.daldato.ui.vaya

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

import com.daldato.ui.localization.Strings

internal class VayaBubbleDescription(private val line: VayaLine, private val name: String) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // User lines get the localized "you" label and other lines the given name, so text "Hello"
        // reads as "<name>: Hello".
        semantics.contentDescription =
            (if (line.fromUser) Strings.you else name) + ": " + line.text
    }
}
