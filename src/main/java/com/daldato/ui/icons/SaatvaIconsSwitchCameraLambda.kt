/*
 * Supplies the SwitchCamera glyph as a camera body with two curved arrows inside it.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsSwitchCameraLambda : () -> ImageVector {
    /**
     * The body has 2-unit corners and a raised top tab from x 9.2 to 14.8 at y 4.5. Each
     * radius-2.8 arc ends near its short arrowhead polyline, for example at (14.3,14.4) and
     * (14.3,14.6).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("SwitchCamera", false,
        listOf(
            "M4 8.5a2 2 0 0 1 2-2h1.8l1.4-2h5.6l1.4 2H18a2 2 0 0 1 2 2V17a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2Z",
            "M9.3 13.4a2.8 2.8 0 0 0 5 1", "M14.7 12.2a2.8 2.8 0 0 0-5-1",
            "M14.3 14.6l.1-1.3 1.3.2", "M9.7 11.6l-.1 1.3-1.3-.2"),
        emptyList(), emptyList())
}
