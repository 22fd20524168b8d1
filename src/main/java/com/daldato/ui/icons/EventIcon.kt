/*
 * Adds Event to SaatvaIcons as a lazy extension property built on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A calendar. */
internal val SaatvaIcons.Event: ImageVector by lazy {
    // The body spans x 4 to 20 and y 5.5 to 20 with 1.5-unit corners; a rule crosses at y 10, and
    // two 4-unit tabs at x 8.5 and 15.5 rise from y 3.5.
    SaatvaIcons.build(
        "Event",
        false,
        listOf(
            "M5.5 5.5h13A1.5 1.5 0 0 1 20 7v11.5a1.5 1.5 0 0 1-1.5 1.5h-13A1.5 1.5 0 0 1 4 18.5V7a1.5 1.5 0 0 1 1.5-1.5Z",
            "M4 10h16",
            "M8.5 3.5v4",
            "M15.5 3.5v4",
        ),
        emptyList(),
        emptyList(),
    )
}
