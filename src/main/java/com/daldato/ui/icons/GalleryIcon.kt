/*
 * Adds Gallery to SaatvaIcons as a lazy extension property, built once on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A picture frame with a sun and mountains. */
internal val SaatvaIcons.Gallery: ImageVector by lazy {
    // The frame spans 4 to 20 on both axes with 2.5-unit corners; the ridge steps through (9, 12),
    // (13, 16) and (15.5, 13.5) to (19.5, 17.5); the sun is a 0.01-unit segment in the second
    // list.
    SaatvaIcons.build(
        "Gallery",
        false,
        listOf(
            "M4 6.5A2.5 2.5 0 0 1 6.5 4h11A2.5 2.5 0 0 1 20 6.5v11a2.5 2.5 0 0 1-2.5 2.5h-11A2.5 2.5 0 0 1 4 17.5Z",
            "M4.5 16.5l4.5-4.5 4 4 2.5-2.5 4 4",
        ),
        listOf("M15.3 8.8h.01"),
        emptyList(),
    )
}
