package com.daldato.ui.calling

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * UI-layer slot for participant video surfaces.
 */
interface CallVideoRenderer {
    /**
     * Both members are composable, so they can be called only from composition.
     */
    @Composable
    fun Render(enabled: Boolean, modifier: Modifier)

    /**
     * Whether a video surface can be rendered for this participant.
     */
    @Composable
    fun hasVideo(enabled: Boolean): Boolean
}
