/*
 * Returns the Record vector: the radius-8.5 circle in the third argument, plus a radius-3.5 circle
 * at (12,12) in the fifth, the only icon here with a non-empty fifth list.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object RecordIcon {
    private val value: ImageVector by lazy {
        SaatvaIcons.build(
            "Record",
            false,
            listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z"),
            emptyList(),
            listOf("M12 15.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7Z"),
        )
    }

    operator fun invoke(): ImageVector = value
}
