/*
 * Supplies the Summarize glyph as three lines spaced 4.5 apart and a closed four-pointed sparkle.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsSummarizeLambda : () -> ImageVector {
    /**
     * The third line stops at x 12.5 to make room for the sparkle. The sparkle is centred on
     * (18,16.1), with points 2.3 units out.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Summarize", false,
        listOf("M4.5 6.5h15", "M4.5 11h15", "M4.5 15.5h8",
            "M18 13.8l.7 1.6 1.6.7-1.6.7-.7 1.6-.7-1.6-1.6-.7 1.6-.7Z"),
        emptyList(), emptyList())
}
