/*
 * Shows the given emoji string as plain Text inside a Row.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.EmojiText(emoji: String) {
    Text(emoji)
}
