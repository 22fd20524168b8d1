/*
 * A semantics block that marks a node as a polite live region, so accessibility services announce
 * its changes without interrupting current speech.
 */
package com.daldato.ui.chats

import androidx.compose.ui.semantics.liveRegion

internal object SelectionBarLiveRegion : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        semantics.liveRegion = androidx.compose.ui.semantics.LiveRegionMode.Polite
    }
}
