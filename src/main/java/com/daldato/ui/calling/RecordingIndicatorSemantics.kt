/*
 * Marks the node as a polite live region, so accessibility services announce changes without
 * interrupting current speech.
 */
package com.daldato.ui.calling

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

private object RecordingIndicatorSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
