/*
 * Returns the Pending vector, a single circle of radius 8.5 centred at (12,12); RecordIcon and
 * SendingIcon reuse the same string.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PendingIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Pending",
            false,
            listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z"),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
