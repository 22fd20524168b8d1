/*
 * Adds Lock to SaatvaIcons as a lazy extension property, built once on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A closed padlock. */
internal val SaatvaIcons.Lock: ImageVector by lazy {
    // The body spans x 5 to 19 and y 10.5 to 20; the shackle rises from y 10.5 at x 8.5 and 15.5,
    // joined by a 3.5-radius arc, and the keyhole is a 2-unit stroke.
    SaatvaIcons.build(
        "Lock",
        false,
        listOf(
            "M6.5 10.5h11a1.5 1.5 0 0 1 1.5 1.5v6.5a1.5 1.5 0 0 1-1.5 1.5h-11A1.5 1.5 0 0 1 5 18.5V12a1.5 1.5 0 0 1 1.5-1.5Z",
            "M8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5",
            "M12 14.5v2",
        ),
        emptyList(),
        emptyList(),
    )
}
