/*
 * Returns the Mute vector; its first two path strings match NotificationsIcon's exactly, with a
 * third diagonal from (4,4) to (20,20) added.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object MuteIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Mute",
            false,
            listOf(
                "M6 16.5V11a6 6 0 0 1 12 0v5.5l1.5 1.5h-15Z",
                "M10 20.5h4",
                "M4 4l16 16",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
