package com.daldato.ui.contacts

import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.liveRegion

// Changes are announced politely instead of interrupting.
val politeLiveRegion: SemanticsPropertyReceiver.() -> Unit = { liveRegion = LiveRegionMode.Polite }
