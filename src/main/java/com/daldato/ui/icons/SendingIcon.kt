/*
 * Returns the Sending vector: the same radius-8.5 circle string as PendingIcon, plus a stroke from
 * (12,8) down to the centre and on to (14.8,13.8).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object SendingIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Sending",
            false,
            listOf(
                "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
                "M12 8v4l2.8 1.8",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
