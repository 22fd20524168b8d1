/*
 * Marks a node as a polite live region, so accessibility services announce its changes without
 * interrupting current speech.
 */
package com.daldato.ui.contacts

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

private object AddContactLiveRegion : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.liveRegion = LiveRegionMode.Polite
    }
}
