/*
 * Adds Hold to SaatvaIcons as a lazy extension property built on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A circle with two bars — "held" / paused. */
internal val SaatvaIcons.Hold: ImageVector by lazy {
    // Inside the 8.5-radius circle, two bars at x 10 and 14 run from y 9 to 15, so each is 6 units
    // long and they are 4 apart.
    SaatvaIcons.build(
        "Hold",
        false,
        listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M10 9v6",
            "M14 9v6",
        ),
        emptyList(),
        emptyList(),
    )
}
