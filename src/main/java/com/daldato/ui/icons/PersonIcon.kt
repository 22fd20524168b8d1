/*
 * Returns the Person vector: a circle of radius 3.5 centred at (12,8) above an open curve running
 * from (5,20) to (19,20).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PersonIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Person",
            false,
            listOf(
                "M12 11.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7Z",
                "M5 20c.6-3.6 3.4-6 7-6s6.4 2.4 7 6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
