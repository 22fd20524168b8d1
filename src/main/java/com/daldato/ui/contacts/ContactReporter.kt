package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

/** Submits a report for one contact. */
fun interface ContactReporter {
    /**
     * Suspends until the report outcome is known as a ContactRequestResult.
     */
    suspend fun report(contact: Contact): ContactRequestResult
}
