/*
 * Draws a contact's avatar from its display name at a fixed 40dp size.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.Contact
import com.daldato.ui.components.Avatar

@Composable
internal fun ContactAvatar(
    contact: Contact,
) {
    Avatar(name = contact.displayName, size = 40.dp)
}
