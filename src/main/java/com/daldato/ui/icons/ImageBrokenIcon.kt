/*
 * Adds ImageBroken to SaatvaIcons as a lazy extension property, built once on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A picture frame crossed by a slash. Broken-image placeholder. */
internal val SaatvaIcons.ImageBroken: ImageVector by lazy {
    // It repeats the Gallery frame string and the first two ridge segments, ending at (13, 16),
    // with no sun dot; the slash from (3.5, 3.5) to (20.5, 20.5) overshoots the frame by 0.5.
    SaatvaIcons.build(
        "ImageBroken",
        false,
        listOf(
            "M4 6.5A2.5 2.5 0 0 1 6.5 4h11A2.5 2.5 0 0 1 20 6.5v11a2.5 2.5 0 0 1-2.5 2.5h-11A2.5 2.5 0 0 1 4 17.5Z",
            "M4.5 16.5l4.5-4.5 4 4",
            "M3.5 3.5l17 17",
        ),
        emptyList(),
        emptyList(),
    )
}
