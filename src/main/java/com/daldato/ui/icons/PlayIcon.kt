/*
 * Returns the Pin vector… no: Returns the Play vector, one closed triangle with rounded corners
 * whose left edge runs along x 8 from y 5.8 to 18.2.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PlayIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Play",
            false,
            listOf("M8 5.8v12.4c0 .8.9 1.3 1.6.9l9.4-6.2c.6-.4.6-1.3 0-1.7L9.6 4.9C8.9 4.5 8 5 8 5.8Z"),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
