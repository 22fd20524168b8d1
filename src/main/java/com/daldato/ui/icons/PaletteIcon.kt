/*
 * Returns the Palette vector: one closed outline in the third argument and three 0.01-wide
 * segments in the fourth, at (8,11.5), (10.5,7.6) and (15,8.3).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PaletteIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Palette",
            false,
            listOf("M12 20.5c-4.7 0-8.5-3.6-8.5-8.2S7.3 3.5 12 3.5s8.5 3.4 8.5 7.6c0 2.4-1.9 4.1-4.2 4.1h-1.8a1.6 1.6 0 0 0-1.1 2.7c.9.9.3 2.6-1.4 2.6Z"),
            listOf("M8 11.5h.01", "M10.5 7.6h.01", "M15 8.3h.01"),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
