/*
 * Starts an add-contact request: sets busy, then launches an AddContactLookupJob in the given
 * scope, which writes the result and clears busy.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class AddContactSubmit(
    private val lookup: ContactLookup?,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val identifier: MutableState<String>,
    private val result: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Without a lookup, submitting does nothing.
        val lookup = lookup ?: return
        busy.setBusy(true)
        scope.launch { AddContactLookupJob(lookup, identifier, result, busy).run() }
    }
}
