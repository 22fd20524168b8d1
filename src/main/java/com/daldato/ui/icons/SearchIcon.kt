/*
 * Returns the Search vector: a radius-6.5 circle centred at (10.5,10.5), and a diagonal running
 * from (15.3,15.3) to (20,20).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object SearchIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Search",
            false,
            listOf(
                "M10.5 17a6.5 6.5 0 1 0 0-13 6.5 6.5 0 0 0 0 13Z",
                "M15.3 15.3 20 20",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
