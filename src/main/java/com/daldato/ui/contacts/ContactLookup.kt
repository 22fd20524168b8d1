package com.daldato.ui.contacts

/** Sends a contact request to the account matching an identifier. */
fun interface ContactLookup {
    /**
     * NotFound means no account matched the identifier.
     */
    suspend fun addByIdentifier(identifier: String): ContactRequestResult
}
