package com.daldato.ui.navigation

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** Surface colours of the app shell. */
internal object DaldaToSurface {
    /** Behind the navigation host and its bars; follows the theme's background. */
    val Shell: Color
        @Composable @ReadOnlyComposable get() = MaterialTheme.colorScheme.background
}
