/*
 * Adds Download to SaatvaIcons as a lazily built, cached ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A download arrow into a tray. */
internal val SaatvaIcons.Download: ImageVector by lazy {
    // The shaft runs from y 4.5 to 15.5, where the arrowhead's tip meets it; the tray line spans x
    // 5 to 19.
    SaatvaIcons.build(
        "Download",
        false,
        listOf(
            "M12 4.5v11",
            "M7.5 11l4.5 4.5 4.5-4.5",
            "M5 19.5h14",
        ),
        emptyList(),
        emptyList(),
    )
}
