/*
 * Supplies the Storage glyph as a cylinder outline from y 4 to 20.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

private object SaatvaIconsStorageLambda : () -> ImageVector {
    /**
     * The two open curves start at y 6.5 and 12 and bulge down 2.5 units, reaching y 9 and 14.5 at
     * x=12.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build("Storage", false,
        listOf("M5 6.5c0-1.4 3.1-2.5 7-2.5s7 1.1 7 2.5v11c0 1.4-3.1 2.5-7 2.5s-7-1.1-7-2.5Z",
            "M5 6.5c0 1.4 3.1 2.5 7 2.5s7-1.1 7-2.5", "M5 12c0 1.4 3.1 2.5 7 2.5s7-1.1 7-2.5"),
        emptyList(), emptyList())
}
