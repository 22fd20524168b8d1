/*
 * Adds Info to SaatvaIcons as a lazily built ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A circled "i". */
internal val SaatvaIcons.Info: ImageVector by lazy {
    // The stem runs from y 11 to 16.2, and the dot is a 0.01-unit segment above it at (12, 7.7).
    SaatvaIcons.build(
        "Info",
        false,
        listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", "M12 11v5.2"),
        listOf("M12 7.7h.01"),
        emptyList(),
    )
}
