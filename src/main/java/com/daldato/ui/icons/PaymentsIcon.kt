/*
 * Returns the Payments vector: an 18-by-12 rounded rectangle spanning x 3 to 21 and y 6.5 to 18.5,
 * a full-width line at y 10.5, and a 3-unit line.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object PaymentsIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Payments",
            false,
            listOf(
                "M4.5 6.5h15A1.5 1.5 0 0 1 21 8v9a1.5 1.5 0 0 1-1.5 1.5h-15A1.5 1.5 0 0 1 3 17V8a1.5 1.5 0 0 1 1.5-1.5Z",
                "M3 10.5h18",
                "M7 15h3",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
