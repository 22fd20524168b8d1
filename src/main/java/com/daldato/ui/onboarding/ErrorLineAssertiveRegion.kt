package com.daldato.ui.onboarding

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

/**
 * Marks the error line as an assertive live region, so screen readers announce
 * errors right away.
 */
internal val ErrorLineAssertiveRegion: (SemanticsPropertyReceiver) -> Unit = {
    it.liveRegion = LiveRegionMode.Assertive
}
