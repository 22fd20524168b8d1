package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

/** Sends an invitation to a contact. */
fun interface ContactInviter {
    /**
     * Suspends until the outcome is known as a ContactRequestResult.
     */
    suspend fun invite(contact: Contact): ContactRequestResult
}
