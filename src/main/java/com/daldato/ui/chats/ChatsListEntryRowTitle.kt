/*
 * Stores a title string and renders it as Material 3 text when called from composable code.
 */
package com.daldato.ui.chats

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class ChatsListEntryRowTitle(private val title: String) {
    @Composable
    operator fun invoke() {
        // Limited to two lines, with any overflow marked by an ellipsis.
        Text(
            text = title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
