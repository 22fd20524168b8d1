/*
 * Shows the placeholder line for an empty contact list inside a lazy list, padded and in the muted
 * body style.
 */
package com.daldato.ui.contacts

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.EmptyContactsText(
    query: String,
) {
    Text(
        if (query.isBlank()) Strings.no_daldato_contacts else Strings.no_search_results,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}
