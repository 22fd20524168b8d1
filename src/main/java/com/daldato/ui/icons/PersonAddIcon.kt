/*
 * Returns the PersonAdd vector: a circle of radius 3.25 centred at (9.5,8.25), an open curve below
 * it, and a plus sign of two 6-unit strokes crossing at (18.5,10.5).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PersonAddIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "PersonAdd",
            false,
            listOf(
                "M9.5 11.5a3.25 3.25 0 1 0 0-6.5 3.25 3.25 0 0 0 0 6.5Z",
                "M3.5 19.5c.5-3 2.9-5 6-5s5.5 2 6 5",
                "M18.5 7.5v6",
                "M15.5 10.5h6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
