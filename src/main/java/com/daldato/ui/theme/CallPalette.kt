package com.daldato.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Dark palette for the call screen, kept literal instead of routing through
 * the app `ColorScheme`.
 */
internal object CallPalette {
    // Gradient stops for the background.
    val backgroundTop = Color(0xFF0F2A1E)
    val backgroundBottom = Color(0xFF050D09)

    /**
     * Alpha 0x26 is 38/255, about 15% white over the dark gradient.
     */
    val control = Color(0x26FFFFFF)        // translucent control button
    val controlActive = Color(0xFFE8F5EC)  // toggled-on button fill
    val onControlActive = Color(0xFF0B2316)
    /**
     * Alpha 0x1A is 26/255, about 10% white, fainter than control.
     */
    val panel = Color(0x1AFFFFFF)

    val accent = Color(0xFF34D27B)
    val onDark = Color(0xFFFFFFFF)         // primary text/icons on dark
    val onDarkMuted = Color(0xC7FFFFFF)    // secondary text, ~78%

    val endCall = Color(0xFFE5392F)
    val recording = Color(0xFFFF453A)
}
