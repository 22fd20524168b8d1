/*
 * Supplies the Unarchive glyph as a 16×4 lid, an open box body and an upward arrow.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsUnarchiveLambda : () -> ImageVector {
    /**
     * "M9.8 14.7 12 12.5" continues with implicit line-tos. The arrowhead meets the shaft's top at
     * (12,12.5), and the shaft rises from y 17.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Unarchive", false,
        listOf("M4 5.5h16v4H4Z",
            "M5.5 9.5V18a1.5 1.5 0 0 0 1.5 1.5h10a1.5 1.5 0 0 0 1.5-1.5V9.5",
            "M12 17v-4.5", "M9.8 14.7 12 12.5l2.2 2.2"),
        emptyList(), emptyList())
}
