package com.daldato.ui.chats

import androidx.compose.ui.semantics.liveRegion

internal object SelectionBarLiveRegion : (androidx.compose.ui.semantics.SemanticsPropertyReceiver) -> Unit {
    override fun invoke(it: androidx.compose.ui.semantics.SemanticsPropertyReceiver) {
        // Polite makes screen readers announce changes without interrupting current speech.
        it.liveRegion = androidx.compose.ui.semantics.LiveRegionMode.Polite
    }
}
