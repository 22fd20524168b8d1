package com.daldato.ui.icons

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.painter.Painter

/**
 * Resolves a raster icon name to a [Painter], or `null` if it is unavailable,
 * so [SaatvaIcon] can fall back to its vector.
 */
interface RasterIconLoader {
    /**
     * Read-only composable, so implementations may read composition locals but cannot remember
     * state or emit UI.
     */
    @Composable
    @ReadOnlyComposable
    fun painter(name: String): Painter?
}
