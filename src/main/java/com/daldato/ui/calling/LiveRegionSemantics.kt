/*
 * Marks a semantics node as a polite live region, so accessibility services announce its changes
 * without interrupting ongoing speech.
 */
package com.daldato.ui.calling

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

internal object LiveRegionSemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(
        semantics: SemanticsPropertyReceiver,
    ) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
