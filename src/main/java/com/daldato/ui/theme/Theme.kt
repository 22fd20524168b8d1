package com.daldato.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** The appearance the user chose: follow the system, or always light or dark. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }

/**
 * Process-wide holder of the chosen [ThemeMode]. [mode] is snapshot state, so [SaatvaTheme]
 * recomposes when it changes.
 */
object ThemeController {
    var mode: ThemeMode by mutableStateOf(ThemeMode.SYSTEM)

    /** Applies [mode]; the same as assigning [ThemeController.mode]. */
    @JvmName("applyMode")
    fun setMode(mode: ThemeMode) {
        this.mode = mode
    }
}

/** The app theme: the brand scheme for the chosen [ThemeMode] and the Saatva shape scale. */
@Composable
fun SaatvaTheme(content: @Composable () -> Unit) {
    val dark = when (ThemeController.mode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    SaatvaColors(dark) { colors ->
        MaterialTheme(colorScheme = colors, shapes = SaatvaShapes, content = content)
    }
}

/** Roles of the current scheme under the names the screens use. */
object SaatvaColors {
    val surface: Color
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.surface
    val textSecondary: Color
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.onSurfaceVariant
}
