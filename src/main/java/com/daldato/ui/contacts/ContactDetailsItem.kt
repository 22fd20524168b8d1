/*
 * Renders one contact's detail header as a lazy-list item: a centered avatar and name, a status
 * label, then a row of compact action buttons. The contact's blocked flag and the onSaatva flag
 * pick the label and its colour, and primaryActions(contact) picks which buttons appear and in
 * what order. Each button gets an action object that calls into ContactsCallbacks or the call
 * launcher, or it runs the invite lambda.
 */
package com.daldato.ui.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.CallLauncher
import com.daldato.ui.components.Avatar
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

internal class ContactDetailsItem(
    private val contact: Contact,
    private val onSaatva: Boolean,
    private val invite: () -> Unit,
    private val callbacks: ContactsCallbacks,
    private val launcher: CallLauncher?,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Avatar(contact.displayName, size = 72.dp)
            Spacer(Modifier.height(8.dp))
            Text(
                contact.displayName,
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Center,
            )
            // Blocked takes priority, so a blocked contact shows the blocked label even when
            // onSaatva is true; otherwise onSaatva picks the app label, and any other contact gets
            // the phone-contact label.
            val label = when {
                contact.blocked -> Strings.blocked_label
                onSaatva -> Strings.daldato_label
                else -> Strings.phone_contact_label
            }
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                color = if (contact.blocked) {
                    MaterialTheme.colorScheme.error
                } else {
                    MaterialTheme.colorScheme.primary
                },
            )
            Spacer(Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Buttons appear in the order primaryActions returns, each spaced 20dp apart.
                primaryActions(contact).forEach { action ->
                    when (action) {
                        // For message and invite the same string fills both text arguments, while
                        // the call buttons pass two separate strings.
                        ContactPrimaryAction.MESSAGE -> CompactAction(
                            AppIcon.Chats,
                            Strings.message,
                            Strings.message,
                            ContactMessageAction(callbacks, contact),
                        )
                        // The call actions receive a possibly null launcher and decide at tap time
                        // whether a call can start.
                        ContactPrimaryAction.AUDIO -> CompactAction(
                            AppIcon.Calls,
                            Strings.contact_action_audio,
                            Strings.audio_call,
                            ContactAudioCallAction(contact, launcher, callbacks),
                        )
                        ContactPrimaryAction.VIDEO -> CompactAction(
                            AppIcon.Video,
                            Strings.contact_action_video,
                            Strings.video_call,
                            ContactVideoCallAction(contact, launcher, callbacks),
                        )
                        // Invite runs the lambda passed in, unlike the other buttons, which wrap
                        // the contact and callbacks in action objects.
                        ContactPrimaryAction.INVITE -> CompactAction(
                            AppIcon.PersonAdd,
                            Strings.invite,
                            Strings.invite,
                            invite,
                        )
                    }
                }
            }
        }
    }
}
