/*
 * Builds the contact details screen as a list of lazy-list items, and an instance can be passed
 * wherever a LazyListScope content function is expected. invoke adds the rows in a fixed order:
 * the contact header, an optional notice, an optional send-message hint, the phone numbers
 * heading, a divider, the source row and the block and report buttons. The buttons change nothing
 * themselves; they only set the two confirmation states the caller passes in.
 */
package com.daldato.ui.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.CallLauncher
import com.daldato.ui.components.UnavailableNotice
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

internal class ContactDetailsLazyColumn(
    val notice: String?,
    val onSaatva: Boolean,
    val hasConversation: Boolean,
    val contact: Contact,
    val invite: () -> Unit,
    val callbacks: ContactsCallbacks,
    val launcher: CallLauncher,
    val confirmBlockState: MutableState<Boolean>,
    val confirmReportState: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * Each item call appends one entry, so the order of calls here is the order of rows on screen.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        LazyColumn.item {
            // The header item is built and then invoked at once with the current item scope as its
            // argument.
            ContactDetailsItem(
                contact = contact,
                onSaatva = onSaatva,
                invite = invite,
                callbacks = callbacks,
                launcher = launcher,
            )(this)
        }
        if (notice != null) {
            LazyColumn.item { UnavailableNotice(notice, Modifier.padding(horizontal = 16.dp)) }
        }
        // The hint needs all three conditions. A blocked contact with no conversation, or a
        // contact not on Saatva, gets no hint.
        if (onSaatva && !hasConversation && !contact.blocked) {
            LazyColumn.item {
                Text(Strings.sendMessage, Modifier.padding(horizontal = 16.dp))
            }
        }
        LazyColumn.item {
            ListItem(headlineContent = { Text(Strings.phoneNumbers) })
        }
        LazyColumn.item {
            HorizontalDivider()
        }
        LazyColumn.item {
            ListItem(
                headlineContent = { Text(Strings.source) },
                supportingContent = {
                    Text(sourceLabel(contact.source) + " · " + UiFormat.shortDateTime(contact.addedAt))
                },
            )
        }
        LazyColumn.item {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One button serves both block and unblock, and its label follows contact.blocked.
                // A tap only raises the confirm flag.
                OutlinedButton(onClick = { confirmBlockState.value = true }) {
                    SaatvaIcon(AppIcon.Block, null, tint = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.width(6.dp))
                    Text(if (contact.blocked) Strings.unblock else Strings.block)
                }
                // Like the block button, this only sets the confirm flag and sends no report.
                OutlinedButton(onClick = { confirmReportState.value = true }) {
                    Text(Strings.reportUser)
                }
            }
        }
    }
}
