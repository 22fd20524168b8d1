/*
 * Supplies the Video glyph as a rounded camera body and an open side lens.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsVideoLambda : () -> ImageVector {
    /**
     * The body spans x 4.5–15.5 and y 5.5–18.5 with 2-unit corners. The lens runs out to x 19.5
     * between y 8 and 16.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Video", false,
        listOf("M4.5 7.5a2 2 0 0 1 2-2h7a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-7a2 2 0 0 1-2-2Z",
            "M15.5 10.5l4-2.5v8l-4-2.5"),
        emptyList(), emptyList())
}
