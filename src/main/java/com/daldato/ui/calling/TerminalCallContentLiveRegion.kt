/*
 * Sets a polite live region, so accessibility services announce content changes after current
 * speech finishes.
 */
package com.daldato.ui.calling

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

internal object TerminalCallContentLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
