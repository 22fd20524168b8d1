/*
 * Returns the Reminder vector: a radius-7 circle centred at (12,13), a two-segment stroke starting
 * at (12,10), and two mirrored short diagonals above the circle.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ReminderIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Reminder",
            false,
            listOf(
                "M12 20a7 7 0 1 0 0-14 7 7 0 0 0 0 14Z",
                "M12 10v3.2l2 1.3",
                "M5 4.5 3.5 6",
                "M19 4.5 20.5 6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
