/*
 * Suspends while the reporter reports the contact, then passes the message built from that result
 * and report_sent to onUnavailable.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact
import com.daldato.ui.localization.Strings

internal suspend fun reportContactDetails(
    callbacks: ContactsCallbacks,
    reporter: ContactReporter,
    contact: Contact,
) {
    callbacks.onUnavailable(contactRequestMessage(reporter.report(contact), Strings.report_sent))
}
