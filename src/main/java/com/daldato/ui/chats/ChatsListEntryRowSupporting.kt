/*
 * Holds one string and, when invoked inside a composition, draws it as Material 3 text.
 */
package com.daldato.ui.chats

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class ChatsListEntryRowSupporting(private val supporting: String) {
    @Composable
    operator fun invoke() {
        Text(
            text = supporting,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
