/*
 * Returns the Send vector, which passes true as the second argument like ReplyIcon; it has a
 * closed arrow outline and a 6-unit line from the notch at (6.2,12).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object SendIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Send",
            true,
            listOf(
                "M4.6 4.9l15 6.4c.6.3.6 1.1 0 1.4l-15 6.4c-.7.3-1.3-.4-1-1L6.2 12 3.6 5.9c-.3-.6.3-1.3 1-1Z",
                "M6.2 12h6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
