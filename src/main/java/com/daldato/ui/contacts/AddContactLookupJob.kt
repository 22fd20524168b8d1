/*
 * Performs one add-contact request: trims the stored identifier, asks the lookup to add it, then
 * publishes the outcome message.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.MutableState

import com.daldato.ui.localization.Strings

private class AddContactLookupJob(
    private val lookup: ContactLookup,
    private val identifier: MutableState<String>,
    private val result: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend fun run() {
        val value = identifier.getIdentifier().trim()
        val outcome = lookup.addByIdentifier(value)
        result.setResult(contactRequestMessage(outcome, Strings.add_contact_done))
        // Busy clears only after the result message is set.
        busy.setBusy(false)
    }
}
