/*
 * Supplies the Transcript glyph as a speech bubble with 1.5-unit rounded corners and two text
 * lines.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsTranscriptLambda : () -> ImageVector {
    /**
     * The tail runs from (10,16.5) down to (5.5,20) and back up to (5.5,16.5). The text lines are
     * 8 and 5 units long.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Transcript", false,
        listOf("M5.5 4.5h13A1.5 1.5 0 0 1 20 6v9a1.5 1.5 0 0 1-1.5 1.5H10l-4.5 3.5v-3.5A1.5 1.5 0 0 1 4 15V6a1.5 1.5 0 0 1 1.5-1.5Z",
            "M8 8.5h8", "M8 12h5"),
        emptyList(), emptyList())
}
