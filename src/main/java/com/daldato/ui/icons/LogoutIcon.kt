/*
 * Adds Logout to SaatvaIcons as a lazy extension property, built once on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** An arrow exiting a door. */
internal val SaatvaIcons.Logout: ImageVector by lazy {
    // It passes true as the second argument, where the other icons here pass false; the door
    // bracket spans x 14 to 19, and the arrow's tip is at (5.5, 12).
    SaatvaIcons.build(
        "Logout",
        true,
        listOf(
            "M14 4.5h3.5A1.5 1.5 0 0 1 19 6v12a1.5 1.5 0 0 1-1.5 1.5H14",
            "M10 16.5 5.5 12 10 7.5",
            "M5.5 12h9",
        ),
        emptyList(),
        emptyList(),
    )
}
