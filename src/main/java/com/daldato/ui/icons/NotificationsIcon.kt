/*
 * Returns the Notifications vector from two path strings, which are also the first two paths of
 * MuteIcon, with empty fourth and fifth lists.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object NotificationsIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Notifications",
            false,
            listOf(
                "M6 16.5V11a6 6 0 0 1 12 0v5.5l1.5 1.5h-15Z",
                "M10 20.5h4",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
