/*
 * Fixed opaque ARGB brand colours, each with its hex value beside it; the Material light and dark
 * schemes reference these rather than repeating the literals.
 */
package com.daldato.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette.
object BrandColors {
    val PrimaryOrange    = Color(0xFFFF8A00)   // #FF8A00
    val AccentOrange     = Color(0xFFFF5A00)   // #FF5A00
    val PrimaryGreen     = Color(0xFF0B9444)   // #0B9444
    val AccentGreen      = Color(0xFF046330)   // #046330
    val Highlight        = Color(0xFFFFC107)   // #FFC107
    val LightBackground  = Color(0xFFF8F9FA)   // #F8F9FA
    val Text             = Color(0xFF1F2937)   // #1F2937
    val SecondaryText    = Color(0xFF6B7280)   // #6B7280
}
