package com.daldato.ui.media

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/**
 * Loads preview painters for media items.
 */
interface MediaLoader {
    /**
     * Preview painter for [media].
     */
    @Composable
    fun preview(media: MediaUi): Painter
}
