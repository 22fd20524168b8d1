/*
 * Shows the extra control specs in a scrollable control row and passes onUnsupported through to it
 * unchanged.
 */
package com.daldato.ui.calling

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

internal class ControlRowContent(
    private val extra: List<ControlSpec>,
    private val onUnsupported: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        ControlRow(extra, onUnsupported, scrollable = true)
    }
}
