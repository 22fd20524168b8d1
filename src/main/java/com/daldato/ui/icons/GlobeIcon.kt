/*
 * Adds Globe to SaatvaIcons as a lazy extension property built on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A globe. */
internal val SaatvaIcons.Globe: ImageVector by lazy {
    // It uses the same 8.5-radius circle string as Done, Help, Hold and Info, an equator from x
    // 3.5 to 20.5, and a lens-shaped meridian reaching x 8.7 and 15.3.
    SaatvaIcons.build(
        "Globe",
        false,
        listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M3.5 12h17",
            "M12 3.5c2.3 2.3 3.3 5.2 3.3 8.5s-1 6.2-3.3 8.5c-2.3-2.3-3.3-5.2-3.3-8.5s1-6.2 3.3-8.5Z",
        ),
        emptyList(),
        emptyList(),
    )
}
