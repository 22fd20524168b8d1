/*
 * Draws a chat line's text in the theme's large body style.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Plain text bubble. */
internal class VayaBubbleText(private val line: VayaLine) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The padding is applied to the text itself, keeping it 12dp from the sides and 8dp from
        // top and bottom.
        Text(
            line.text,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        )
    }
}
