/*
 * Forwards a tap on the message action to the onMessage callback with its contact.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

internal class ContactMessageAction(
    private val callbacks: ContactsCallbacks,
    private val contact: Contact,
) : () -> Unit {
    override fun invoke() {
        callbacks.onMessage(contact)
    }
}
