/*
 * Adds Group to SaatvaIcons as a lazy extension property, built once on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Three people. */
internal val SaatvaIcons.Group: ImageVector by lazy {
    // The centre figure has a 3-radius head about (12, 7.5) and shoulders from x 7.2 to 16.8; the
    // 2-radius side heads sit about (5.5, 10.2) and (18.5, 10.2), and the right one uses the
    // opposite arc sweep flag.
    SaatvaIcons.build(
        "Group",
        false,
        listOf(
            "M12 10.5a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
            "M7.2 19.5c.4-2.7 2.3-4.5 4.8-4.5s4.4 1.8 4.8 4.5",
            "M5.5 12.2a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
            "M2.5 18c.3-1.9 1.4-3.1 3-3.4",
            "M18.5 12.2a2 2 0 1 1 0-4 2 2 0 0 1 0 4Z",
            "M21.5 18c-.3-1.9-1.4-3.1-3-3.4",
        ),
        emptyList(),
        emptyList(),
    )
}
