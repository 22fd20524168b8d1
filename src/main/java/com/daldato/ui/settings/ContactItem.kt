/*
 * Draws one lazy list row per contact by looking up the contact at the given index and passing it,
 * with the unblock callback, to the row's slots.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import com.daldato.shared.domain.Contact

internal class ContactItem(
    private val items: List<Contact>,
    private val onUnblock: (Contact) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the bounds of items throws.
        val contact = items[index]
        ListItem(
            headlineContent = { ContactHeadline(contact) },
            trailingContent = { ContactTrailing(onUnblock, contact) },
        )
    }
}
