/*
 * Adds Mic to SaatvaIcons as a lazily built, cached ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A microphone. */
internal val SaatvaIcons.Mic: ImageVector by lazy {
    // The capsule spans x 9 to 15 and y 3.5 to 14.5 with 3-radius ends; the cradle arc spans x 5.5
    // to 18.5, and the stand drops from y 18 to 20.5.
    SaatvaIcons.build(
        "Mic",
        false,
        listOf(
            "M12 3.5a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0v-5a3 3 0 0 1 3-3Z",
            "M5.5 11.5a6.5 6.5 0 0 0 13 0",
            "M12 18v2.5",
        ),
        emptyList(),
        emptyList(),
    )
}
