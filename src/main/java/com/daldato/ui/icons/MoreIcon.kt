/*
 * Returns the More vector, whose only paths are in the fourth argument: three 0.01-wide segments
 * at y 12, at x 6, 12 and 18.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object MoreIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "More",
            false,
            emptyList(),
            listOf(
                "M6 12h.01",
                "M12 12h.01",
                "M18 12h.01",
            ),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
