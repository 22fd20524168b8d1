/*
 * Shows the resizable transcript sheet for the capabilities' transcript state and passes panelMax
 * through. Its toggle and respond callbacks become call actions for the header's call.
 */
package com.daldato.ui.calling

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp

internal class ResizableTranscriptSheetContent(
    private val capabilities: CallCapabilities,
    private val panelMax: Dp,
    private val onAction: (CallAction) -> Unit,
    private val h: CallHeader,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        val transcriptState = capabilities.transcriptState
        // Remembered per onAction and h, so recompositions reuse these handler objects. A new
        // header yields handlers carrying its call id.
        val onToggle =
            remember(onAction, h) { ResizableToggleTranscriptHandler(onAction, h) }
        val onRespond =
            remember(onAction, h) { ResizableRespondTranscriptHandler(onAction, h) }
        ResizableTranscriptSheet(transcriptState, panelMax, onToggle, onRespond)
    }
}
