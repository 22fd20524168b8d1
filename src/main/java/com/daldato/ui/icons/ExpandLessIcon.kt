/*
 * Adds the up chevron to SaatvaIcons as a lazily built ImageVector.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** A chevron pointing up. */
internal val SaatvaIcons.ExpandLess: ImageVector by lazy {
    // One path runs from (6.5, 14.5) up to the tip at (12, 9) and back down to (17.5, 14.5).
    SaatvaIcons.build("ExpandLess", false, listOf("M6.5 14.5 12 9l5.5 5.5"), emptyList(), emptyList())
}
