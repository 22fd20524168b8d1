/*
 * Returns the Security vector: a closed outline running from (12,3.5) down to (12,20.5), and a
 * two-segment stroke from (9,12) to (15.5,10).
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object SecurityIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Security",
            false,
            listOf(
                "M12 3.5l7 2.6v5.4c0 4.4-3 7.7-7 9-4-1.3-7-4.6-7-9V6.1Z",
                "M9 12l2.2 2.2L15.5 10",
            ),
            emptyList(),
            emptyList(),
        )
    }

    operator fun invoke(): ImageVector = value
}
