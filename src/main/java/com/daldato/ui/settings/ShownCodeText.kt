/*
 * Renders a given code string as stateless Material 3 text in the theme's titleMedium style.
 */
package com.daldato.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

/** The shown code in a monospace face. */
@Composable
internal fun ShownCodeText(shown: String) {
    // A monospace face gives every character the same width.
    Text(shown, fontFamily = FontFamily.Monospace, style = MaterialTheme.typography.titleMedium)
}
