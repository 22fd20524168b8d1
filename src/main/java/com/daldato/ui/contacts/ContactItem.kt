/*
 * Renders the contact at index as a ContactRow, marking it selected when its contactId equals
 * selectedId; an index outside items throws.
 */
package com.daldato.ui.contacts

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId

@Composable
internal fun LazyItemScope.ContactItem(
    items: List<Contact>,
    index: Int,
    selectedId: ContactId?,
    callbacks: ContactsCallbacks,
) {
    val contact = items[index]
    ContactRow(contact, contact.contactId == selectedId, callbacks)
}
