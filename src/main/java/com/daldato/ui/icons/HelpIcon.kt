/*
 * Adds Help to SaatvaIcons as a lazy extension property built on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A question mark in a circle. */
internal val SaatvaIcons.Help: ImageVector by lazy {
    // The hook starts at (9.6, 9.6), arcs to (14.4, 10.6) and curves down to (12, 14); the dot is
    // a 0.01-unit segment at (12, 17) in the second list.
    SaatvaIcons.build(
        "Help",
        false,
        listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M9.6 9.6a2.5 2.5 0 0 1 4.8 1c0 1.7-2.4 2-2.4 3.4",
        ),
        listOf("M12 17h.01"),
        emptyList(),
    )
}
