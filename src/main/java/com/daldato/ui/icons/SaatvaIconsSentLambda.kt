/*
 * Supplies the Sent glyph as one open SVG polyline running from (5,12.5) through (9.5,17) to
 * (19,7.5).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsSentLambda : () -> ImageVector {
    override fun invoke(): ImageVector = SaatvaIcons.build("Sent", false,
        listOf("M5 12.5l4.5 4.5L19 7.5"), emptyList(), emptyList())
}
