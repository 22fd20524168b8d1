package com.daldato.ui.onboarding

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the code-entry area as a polite live region, so screen readers announce
 * changes without interrupting.
 */
internal val CodeEntryPoliteRegion: (SemanticsPropertyReceiver) -> Unit = {
    it.liveRegion = LiveRegionMode.Polite
}
