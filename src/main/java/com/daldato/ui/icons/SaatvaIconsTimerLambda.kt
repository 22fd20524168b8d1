/*
 * Supplies the Timer glyph as an open ring plus hands, with two dots placed in the third argument.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsTimerLambda : () -> ImageVector {
    /**
     * The large arc runs from (12,4) to (3.75,12.25), leaving the upper-left open. Timer alone
     * passes a non-empty third list, which holds two 0.01-unit segments.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Timer", false,
        listOf("M12 4a8.25 8.25 0 1 1-8.25 8.25", "M12 8v4.5l2.7 1.6"),
        listOf("M4.3 8.6h.01", "M7.1 5.4h.01"), emptyList())
}
