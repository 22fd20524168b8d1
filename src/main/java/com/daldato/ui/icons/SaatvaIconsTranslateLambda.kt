/*
 * Supplies the Translate glyph as six open strokes: four on the upper left and a letter-like shape
 * on the lower right.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsTranslateLambda : () -> ImageVector {
    /**
     * The lower-right shape rises from (13,20) to an apex at (16.5,12) and descends to (20,20).
     * Its crossbar spans x 14.2–18.8 at y 17.3.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Translate", false,
        listOf("M4 6.5h8", "M8 4.5v2", "M10.5 6.5c-.6 3.5-3 6.4-6 7.9",
            "M6.6 9.8c1.2 1.9 2.9 3.3 4.9 4.2", "M13 20l3.5-8 3.5 8", "M14.2 17.3h4.6"),
        emptyList(), emptyList())
}
