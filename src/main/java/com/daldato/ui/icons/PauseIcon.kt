/*
 * Returns the Pause vector from two vertical 13-unit strokes at x 8.5 and x 15.5, both starting at
 * y 5.5.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PauseIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Pause",
            false,
            listOf(
                "M8.5 5.5v13",
                "M15.5 5.5v13",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
