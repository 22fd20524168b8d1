/*
 * Shows a one-line status under a contact. Blocked is checked first, so a contact both blocked and
 * onSaatva reads as blocked; only unblocked onSaatva contacts get the primary-colored label.
 */
package com.daldato.ui.contacts

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.daldato.shared.domain.Contact
import com.daldato.ui.localization.Strings

@Composable
internal fun ContactStatusText(
    contact: Contact,
    onSaatva: Boolean,
) {
    when {
        contact.blocked -> Text(Strings.blocked_label, maxLines = 1)
        onSaatva -> Text(Strings.daldato_label, color = MaterialTheme.colorScheme.primary, maxLines = 1)
        else -> Text(Strings.phone_contact_label, maxLines = 1)
    }
}
