/*
 * Adds Device to SaatvaIcons as a lazy extension property, so SaatvaIcons.build runs once on first
 * access and later reads reuse that ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A phone / device. */
internal val SaatvaIcons.Device: ImageVector by lazy {
    // The outline spans x 6.5 to 17.5 and y 3.5 to 20.5 with 1.5-unit corner arcs; "M11 17.5h2"
    // adds a 2-unit stroke near the bottom.
    SaatvaIcons.build(
        "Device",
        false,
        listOf(
            "M8 3.5h8a1.5 1.5 0 0 1 1.5 1.5v14a1.5 1.5 0 0 1-1.5 1.5H8A1.5 1.5 0 0 1 6.5 19V5A1.5 1.5 0 0 1 8 3.5Z",
            "M11 17.5h2",
        ),
        emptyList(),
        emptyList(),
    )
}
