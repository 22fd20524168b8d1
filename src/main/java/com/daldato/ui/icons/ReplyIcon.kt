/*
 * Returns the Reply vector, one of two icons here that pass true as the second argument; SendIcon
 * is the other.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ReplyIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Reply",
            true,
            listOf("M9.5 7 4.5 12l5 5", "M5 12h8.5a6 6 0 0 1 6 6v1"),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
