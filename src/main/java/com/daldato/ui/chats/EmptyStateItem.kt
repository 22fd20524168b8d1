/*
 * Shows the empty-list placeholder, whose wording depends on whether a search query is present.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.EmptyState
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

private class EmptyStateItem(private val query: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        EmptyState(
            icon = AppIcon.Chats,
            title = if (query.isBlank()) Strings.no_chats else Strings.no_search_results,
            // Keep the empty state at least 240dp tall.
            modifier = Modifier.heightIn(min = 240.dp),
            body = if (query.isBlank()) Strings.no_chats_body else null,
        )
    }
}
