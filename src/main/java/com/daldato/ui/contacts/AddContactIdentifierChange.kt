/*
 * Stores each typed identifier in shared state, keeping only its first 64 characters.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.MutableState

private class AddContactIdentifierChange(
    private val identifier: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        identifier.setIdentifier(value.take(64))
    }
}
