/*
 * Supplies the Star glyph as one closed ten-vertex path starting at the top point (12,4).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsStarLambda : () -> ImageVector {
    /**
     * Compact numbers such as "5.4.8" read as 5.4 then .8. The path starts with relative steps,
     * and L12 16.4 sets the bottom inner corner absolutely.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Star", false,
        listOf("M12 4l2.4 4.9 5.4.8-3.9 3.8.9 5.4L12 16.4l-4.8 2.5.9-5.4-3.9-3.8 5.4-.8Z"),
        emptyList(), emptyList())
}
