/*
 * Adds GroupAdd to SaatvaIcons as a lazily built, cached ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A person with a plus. */
internal val SaatvaIcons.GroupAdd: ImageVector by lazy {
    // The head is a 3-radius circle about (9.5, 8), and the shoulders span x 4 to 15; the plus's
    // 6-unit strokes cross at (18.5, 10.5).
    SaatvaIcons.build(
        "GroupAdd",
        false,
        listOf(
            "M9.5 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
            "M4 19.5c.4-2.8 2.6-4.6 5.5-4.6s5.1 1.8 5.5 4.6",
            "M18.5 7.5v6",
            "M15.5 10.5h6",
        ),
        emptyList(),
        emptyList(),
    )
}
