/*
 * Lazy list item that draws the last-seen preference controls, forwarding its onUnavailable
 * callback to LastSeenPreferences.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class LastSeenPreferenceItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LastSeenPreferences(onUnavailable)
    }
}
