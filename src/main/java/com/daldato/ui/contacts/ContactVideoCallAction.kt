/*
 * Starts a video call to the contact through callContact, and does nothing when no call launcher
 * is available.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.CallLauncher

internal class ContactVideoCallAction(
    private val contact: Contact,
    private val launcher: CallLauncher?,
    private val callbacks: ContactsCallbacks,
) : () -> Unit {
    override fun invoke() {
        callContact(contact, launcher ?: return, callbacks, video = true)
    }
}
