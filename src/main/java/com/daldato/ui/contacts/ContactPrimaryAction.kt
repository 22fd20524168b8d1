package com.daldato.ui.contacts

/** The single primary row action for a contact. */
enum class ContactPrimaryAction { MESSAGE, AUDIO, VIDEO, INVITE }
