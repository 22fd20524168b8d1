package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

// Lazy list key, unique per section so a contact can appear in more than one section.
internal fun contactKey(section: ContactSection, contact: Contact): String = "${section.name}-${contact.contactId.value}"
