/*
 * Shows the element at an index as a ListItem with the person's headline and leading content.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import com.daldato.shared.domain.GroupPerson

internal class PrivateGroupCreationRow(
    private val items: List<*>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Requires an in-range index whose element is a GroupPerson.
        val person = items[index] as GroupPerson
        ListItem(
            headlineContent = { PersonHeadline(person) },
            leadingContent = { PersonLeading(person) },
        )
    }
}
