/*
 * Adds Document to SaatvaIcons as a lazy extension property whose vector is built on first access
 * and then cached.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A document with a folded corner. */
internal val SaatvaIcons.Document: ImageVector by lazy {
    // The outline's closing Z cuts the corner from (18, 8) to (13.5, 3.5); the fold path traces
    // that corner's two edges, and the lines of widths 6 and 4 sit at y 12.5 and 16.
    SaatvaIcons.build(
        "Document",
        false,
        listOf(
            "M13.5 3.5H7.5A1.5 1.5 0 0 0 6 5v14a1.5 1.5 0 0 0 1.5 1.5h9A1.5 1.5 0 0 0 18 19V8Z",
            "M13.5 3.5V8H18",
            "M9 12.5h6",
            "M9 16h4",
        ),
        emptyList(),
        emptyList(),
    )
}
