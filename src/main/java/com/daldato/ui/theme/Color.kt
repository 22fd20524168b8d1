/*
 * Builds two fixed Material 3 colour schemes from the brand palette plus literal tints, and
 * exposes a composable that chooses between them. Both schemes are private top-level values built
 * once, so callers reach them only through SaatvaColors. SaatvaColors passes the chosen
 * ColorScheme to its content lambda and does not install a MaterialTheme itself. Several tints
 * appear in both schemes with their roles swapped between light and dark.
 */
package com.daldato.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Material 3 light/dark color schemes derived from the brand palette.

private val LightColorPalette = lightColorScheme(
    primary = BrandColors.AccentGreen,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD3F0DF),
    onPrimaryContainer = BrandColors.AccentGreen,
    inversePrimary = Color(0xFF3CCB7F),
    secondary = BrandColors.PrimaryOrange,
    onSecondary = BrandColors.Text,
    secondaryContainer = Color(0xFFFFE8CC),
    onSecondaryContainer = Color(0xFF7A3300),
    tertiary = BrandColors.AccentOrange,
    onTertiary = BrandColors.Text,
    tertiaryContainer = Color(0xFFFFF3C4),
    onTertiaryContainer = Color(0xFF5C4300),
    background = BrandColors.LightBackground,
    onBackground = BrandColors.Text,
    surface = Color.White,
    onSurface = BrandColors.Text,
    surfaceVariant = Color(0xFFF1F3F5),
    onSurfaceVariant = Color(0xFF5B6472),
    surfaceTint = BrandColors.PrimaryGreen,
    inverseSurface = BrandColors.Text,
    inverseOnSurface = BrandColors.LightBackground,
    outline = BrandColors.SecondaryText,
    outlineVariant = Color(0xFFD1D5DB),
    scrim = Color.Black,
    surfaceBright = Color.White,
    surfaceDim = Color(0xFFE5E7EB),
    surfaceContainerHighest = Color(0xFFE3E6EA),
    surfaceContainerHigh = Color(0xFFEAEDF0),
    surfaceContainer = Color(0xFFF1F3F5),
    surfaceContainerLow = BrandColors.LightBackground,
    surfaceContainerLowest = Color.White,
    error = Color(0xFFB3261E),
    onError = Color.White,
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
)

/**
 * Mirrors the light scheme with swapped pairings: the light primaryContainer tint D3F0DF becomes
 * onPrimaryContainer here, AccentGreen moves from primary to primaryContainer and inversePrimary,
 * and the light inversePrimary 3CCB7F becomes primary. Tertiary uses Highlight instead of
 * AccentOrange, and surfaceContainer reuses the brand Text colour as a dark fill.
 */
private val DarkColorPalette = darkColorScheme(
    primary = Color(0xFF3CCB7F),
    onPrimary = Color(0xFF00391B),
    primaryContainer = BrandColors.AccentGreen,
    onPrimaryContainer = Color(0xFFD3F0DF),
    inversePrimary = BrandColors.AccentGreen,
    secondary = BrandColors.PrimaryOrange,
    onSecondary = BrandColors.Text,
    secondaryContainer = Color(0xFF7A3300),
    onSecondaryContainer = Color(0xFFFFE8CC),
    tertiary = BrandColors.Highlight,
    onTertiary = BrandColors.Text,
    tertiaryContainer = Color(0xFF5C4300),
    onTertiaryContainer = Color(0xFFFFF3C4),
    background = Color(0xFF111827),
    onBackground = BrandColors.LightBackground,
    surface = Color(0xFF1A2230),
    onSurface = BrandColors.LightBackground,
    surfaceVariant = Color(0xFF273142),
    onSurfaceVariant = Color(0xFFC5CBD3),
    surfaceTint = Color(0xFF3CCB7F),
    inverseSurface = BrandColors.LightBackground,
    inverseOnSurface = BrandColors.Text,
    outline = Color(0xFF8B93A1),
    outlineVariant = Color(0xFF374151),
    scrim = Color.Black,
    surfaceBright = Color(0xFF2B3546),
    surfaceDim = Color(0xFF111827),
    surfaceContainerHighest = Color(0xFF2F3A4C),
    surfaceContainerHigh = Color(0xFF263041),
    surfaceContainer = BrandColors.Text,
    surfaceContainerLow = Color(0xFF161E2B),
    surfaceContainerLowest = Color(0xFF0B111C),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
)

/**
 * Picks the dark or light brand-derived scheme and passes it to an arbitrary
 * [content] tree.
 */
@Composable
fun SaatvaColors(isSystemInDarkTheme: Boolean, content: @Composable (colors: ColorScheme) -> Unit) {
    // The flag comes from the caller and is not read from the system here, so a caller can force
    // either scheme; true selects DarkColorPalette and false selects LightColorPalette.
    val colors = if (isSystemInDarkTheme) DarkColorPalette else LightColorPalette
    // content runs with the chosen scheme each time SaatvaColors composes, and it must apply that
    // scheme itself.
    content(colors)
}
