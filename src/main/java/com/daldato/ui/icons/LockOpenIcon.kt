/*
 * Adds LockOpen to SaatvaIcons as a lazy extension property built on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** An open padlock. */
internal val SaatvaIcons.LockOpen: ImageVector by lazy {
    // It uses the same body and keyhole strings as Lock, but the shackle's arc stops at (15.3,
    // 6.8) instead of coming back down to the body, so the right side stays open.
    SaatvaIcons.build(
        "LockOpen",
        false,
        listOf(
            "M6.5 10.5h11a1.5 1.5 0 0 1 1.5 1.5v6.5a1.5 1.5 0 0 1-1.5 1.5h-11A1.5 1.5 0 0 1 5 18.5V12a1.5 1.5 0 0 1 1.5-1.5Z",
            "M8.5 10.5V8a3.5 3.5 0 0 1 6.8-1.2",
            "M12 14.5v2",
        ),
        emptyList(),
        emptyList(),
    )
}
