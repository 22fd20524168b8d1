/*
 * Adds Done to SaatvaIcons as a lazy extension property, built once on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A check inside a circle. */
internal val SaatvaIcons.Done: ImageVector by lazy {
    // The circle has radius 8.5 about (12, 12) and is drawn as two arcs; the check bends at (10.8,
    // 14.7) and ends at (15.7, 9.7).
    SaatvaIcons.build(
        "Done",
        false,
        listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M8.3 12.2l2.5 2.5 4.9-5",
        ),
        emptyList(),
        emptyList(),
    )
}
