/*
 * Supplies the Speaker glyph as a closed body with 1-unit rounded left corners, plus two open arcs
 * beside it.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsSpeakerLambda : () -> ImageVector {
    /**
     * This is the only build call in these files that passes true. The arcs have radii 4 and 7.5,
     * spanning y 9–15 and 6.5–17.5.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Speaker", true,
        listOf(
            "M4.5 9.5h3l4.5-4v13l-4.5-4h-3a1 1 0 0 1-1-1v-3a1 1 0 0 1 1-1Z",
            "M15.5 9a4 4 0 0 1 0 6",
            "M18 6.5a7.5 7.5 0 0 1 0 11"),
        emptyList(), emptyList())
}
