/*
 * Shows the active call's transcript panel in a 400 dp wide, full-height box. The panel's toggle
 * and respond callbacks become call actions tagged with the header's call id.
 */
package com.daldato.ui.calling

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ActiveCallBoxContent(
    private val capabilities: CallCapabilities,
    private val onAction: (CallAction) -> Unit,
    private val h: CallHeader,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // With 12 dp padding on each side, the panel gets 376 dp of content width.
        Box(
            modifier = Modifier
                .width(400.dp)
                .fillMaxHeight()
                .padding(12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Keyed on onAction and h, so recompositions reuse one handler. The handler is rebuilt
            // only when either changes, which keeps it on the current call id.
            val onToggle =
                remember(onAction, h) { ToggleTranscriptHandler(onAction, h) }
            val onRespond =
                remember(onAction, h) { RespondTranscriptHandler(onAction, h) }
            TranscriptPanel(
                capabilities.transcriptState,
                onToggle,
                Modifier.fillMaxSize(),
                onRespond,
            )
        }
    }
}
