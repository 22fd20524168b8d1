/*
 * Adds Link to SaatvaIcons as a lazy extension property built on first access.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Two chain links. */
internal val SaatvaIcons.Link: ImageVector by lazy {
    // Both links are open paths, and the second is the first turned a half turn about (12, 12):
    // (10, 14) maps to (14, 10), and the end (12, 7) maps to (12, 17).
    SaatvaIcons.build(
        "Link",
        false,
        listOf(
            "M10 14a3.5 3.5 0 0 0 5 0l3-3a3.5 3.5 0 0 0-5-5l-1 1",
            "M14 10a3.5 3.5 0 0 0-5 0l-3 3a3.5 3.5 0 0 0 5 5l1-1",
        ),
        emptyList(),
        emptyList(),
    )
}
