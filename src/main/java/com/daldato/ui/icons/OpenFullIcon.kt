/*
 * Returns the OpenFull vector from four paths: two corner brackets at opposite corners, and two
 * diagonals, each running 6 units inward from one of those corners.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object OpenFullIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "OpenFull",
            false,
            listOf(
                "M14 4.5h5.5V10",
                "M10 19.5H4.5V14",
                "M19.5 4.5l-6 6",
                "M4.5 19.5l6-6",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
