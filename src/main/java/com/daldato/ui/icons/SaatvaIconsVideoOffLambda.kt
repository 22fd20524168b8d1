/*
 * Supplies the VideoOff glyph as the Video glyph with a diagonal slash across it.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsVideoOffLambda : () -> ImageVector {
    /**
     * The first two path strings repeat Video's exactly, so an edit to one copy leaves them
     * different. The slash runs from (3.5,3.5) to (20.5,20.5).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("VideoOff", false,
        listOf("M4.5 7.5a2 2 0 0 1 2-2h7a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-7a2 2 0 0 1-2-2Z",
            "M15.5 10.5l4-2.5v8l-4-2.5", "M3.5 3.5l17 17"),
        emptyList(), emptyList())
}
