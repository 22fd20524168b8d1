/*
 * Shows a contact's display name clipped to a single line.
 */
package com.daldato.ui.contacts

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.daldato.shared.domain.Contact

@Composable
internal fun ContactNameText(
    contact: Contact,
) {
    Text(contact.displayName, maxLines = 1)
}
