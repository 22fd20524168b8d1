/*
 * Returns the MicOff vector, built from four path strings, the last a diagonal stroke from (4,4)
 * to (20,20).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object MicOffIcon {
    /**
     * Default Kotlin lazy is synchronized, so the build runs only once, on the first invoke call.
     */
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "MicOff",
            false,
            listOf(
                "M12 3.5a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0v-5a3 3 0 0 1 3-3Z",
                "M5.5 11.5a6.5 6.5 0 0 0 13 0",
                "M12 18v2.5",
                "M4 4l16 16",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
