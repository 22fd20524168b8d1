package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId

/** The callbacks the contacts screen invokes. */
class ContactsCallbacks(
    val onSelect: (ContactId) -> Unit,
    val onMessage: (Contact) -> Unit,
    val onToggleBlocked: (Contact) -> Unit,
    val onUnavailable: (String) -> Unit,
    val onRetry: () -> Unit,
)
