/*
 * Returns the Pin vector from three paths: a 6-unit top bar, an open outline whose flat bottom
 * edge lies at y 13, and a stem from y 13 to 20.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PinIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Pin",
            false,
            listOf(
                "M9 4.5h6",
                "M10.3 4.5l-.6 5.2-3.2 3.3h11l-3.2-3.3-.6-5.2",
                "M12 13v7",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
