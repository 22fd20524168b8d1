/*
 * Supplies the Settings glyph as three horizontal rows, each a line broken by a gap that holds a
 * radius-2 circle.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsSettingsLambda : () -> ImageVector {
    /**
     * Each gap is 5 units wide and each circle 4, which leaves 0.5 clearance per side. For
     * example, the y=7 gap spans 12.5–17.5 around the circle at (15,7), which spans 13–17.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Settings", false,
        listOf(
            "M4 7h8.5","M17.5 7H20",
            "M4 12h2.5","M11.5 12H20",
            "M4 17h10.5","M19.5 17h.5",
            "M15 9a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
            "M9 14a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
            "M17 19a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z"),
        emptyList(), emptyList())
}
