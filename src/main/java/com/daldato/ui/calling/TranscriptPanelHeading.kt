/*
 * Flags the receiving semantics node as a heading for accessibility navigation.
 */
package com.daldato.ui.calling

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object TranscriptPanelHeading : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }
}
