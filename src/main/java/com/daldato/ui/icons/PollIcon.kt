/*
 * Returns the Poll vector: three vertical strokes rising from a shared baseline at y 19.5, at x 6,
 * 12 and 18, with heights of 6, 11 and 8 units.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PollIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Poll",
            false,
            listOf(
                "M6 19.5v-6",
                "M12 19.5v-11",
                "M18 19.5v-8",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
