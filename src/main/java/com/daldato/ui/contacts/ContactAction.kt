/*
 * Chooses the trailing action for a contact row: contacts flagged onSaatva or blocked never get
 * the invite button, and show a star only when favorite; every other contact gets a send-invite
 * text button wired to invite.
 */
package com.daldato.ui.contacts

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

import com.daldato.shared.domain.Contact
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

@Composable
internal fun ContactAction(
    contact: Contact,
    onSaatva: Boolean,
    invite: () -> Unit,
) {
    when {
        // A blocked or onSaatva contact that is not a favorite shows nothing here.
        onSaatva || contact.blocked -> if (contact.favorite) SaatvaIcon(AppIcon.Star, Strings.favorite, tint = MaterialTheme.colorScheme.primary)
        else -> TextButton(onClick = invite) { Text(Strings.send_invite) }
    }
}
