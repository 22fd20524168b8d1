/*
 * Returns the Report vector: a vertical stroke at x 5.5 from y 20.5 up to 4.5, and a notched
 * outline running from its top back to y 12.5.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ReportIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Report",
            false,
            listOf(
                "M5.5 20.5v-16",
                "M5.5 4.5h11.5l-2.2 4 2.2 4H5.5",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
