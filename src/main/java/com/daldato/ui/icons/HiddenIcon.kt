/*
 * Adds Hidden to SaatvaIcons as a lazily built, cached ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** An eye with a slash. */
internal val SaatvaIcons.Hidden: ImageVector by lazy {
    // The eye outline meets at (2.8, 12) and (21.2, 12) and passes through (12, 6) and (12, 18);
    // the pupil has radius 2.8, and the slash runs from (4, 4) to (20, 20).
    SaatvaIcons.build(
        "Hidden",
        false,
        listOf(
            "M2.8 12C4.7 8.2 8 6 12 6s7.3 2.2 9.2 6c-1.9 3.8-5.2 6-9.2 6s-7.3-2.2-9.2-6Z",
            "M12 14.8a2.8 2.8 0 1 0 0-5.6 2.8 2.8 0 0 0 0 5.6Z",
            "M4 4l16 16",
        ),
        emptyList(),
        emptyList(),
    )
}
