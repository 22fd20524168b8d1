package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Error glyph: an exclamation mark in a circle. */
internal val SaatvaIcons.Error: ImageVector by lazy {
    // The dot is only 0.01 long, so its stroke sets its size; it sits below the bar, which ends at
    // y 13.
    SaatvaIcons.build(
        "Error",
        false,
        listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", "M12 7.8v5.2"),
        listOf("M12 16.3h.01"),
        emptyList(),
    )
}
