/*
 * Adds the down chevron to SaatvaIcons as a lazily built ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A chevron pointing down. */
internal val SaatvaIcons.ExpandMore: ImageVector by lazy {
    // The tip sits at (12, 15), between (6.5, 9.5) and (17.5, 9.5), which mirrors ExpandLess about
    // y 12.
    SaatvaIcons.build("ExpandMore", false, listOf("M6.5 9.5 12 15l5.5-5.5"), emptyList(), emptyList())
}
