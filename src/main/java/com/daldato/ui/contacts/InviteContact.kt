package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact
import com.daldato.ui.localization.Strings

// Sends the invite and reports the resulting status message.
suspend fun inviteContact(
    report: (String) -> Unit,
    inviter: ContactInviter,
    contact: Contact,
) {
    // report runs once, only after invite returns; a thrown exception skips it.
    report(contactRequestMessage(inviter.invite(contact), Strings.invite_sent))
}
