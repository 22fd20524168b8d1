/*
 * Renders the contacts list and contact details screens. The list screen takes contacts, loading,
 * error and query state from its caller. It groups the contacts with contactSections and draws
 * each section in CONTACT_SECTION_ORDER, sending user intents out through ContactsCallbacks.
 * Phone-contacts access, lookup, inviter, reporter and call launcher come from composition locals.
 * When lookup, inviter or reporter is null, the UI shows or reports an unavailable message instead
 * of acting. Local MutableState flags open the add-contact sheet and the block and report dialogs,
 * and async work runs in scopes from rememberCoroutineScope, which are cancelled when their
 * composable leaves composition.
 */
package com.daldato.ui.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.ui.calls.CallLauncher
import com.daldato.ui.calls.CallTarget
import com.daldato.ui.calls.launchResultMessage
import com.daldato.ui.calls.LocalCallLauncher
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.SearchField
import com.daldato.ui.components.UiAction
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SectionHeader
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch

/**
 * Shows the search row, the sync bar, and then either one status view or the sectioned list; the
 * add-contact sheet sits outside the Column and opens over it.
 */
@Composable
fun ContactsListContent(
    contacts: List<Contact>,
    isLoading: Boolean,
    error: String?,
    query: String,
    onQueryChange: (String) -> Unit,
    selectedId: ContactId?,
    callbacks: ContactsCallbacks,
    modifier: Modifier = Modifier,
) {
    // Both the header icon and the empty-state button set this flag, and only the sheet's dismiss
    // clears it; because it uses remember rather than rememberSaveable, an open sheet does not
    // survive recreation of the activity.
    val addOpen = remember { mutableStateOf(false) }
    Column(modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the search field take all width left over after the icon button.
            SearchField(query, onQueryChange, Strings.search_contacts, Modifier.weight(1f))
            // Opens the manual add-contact sheet.
            IconButton(onClick = { addOpen.value = true }) {
                SaatvaIcon(AppIcon.PersonAdd, contentDescription = Strings.add_contact)
            }
        }
        // Phone-contacts sync bar: shown unconditionally, including the zero state.
        PhoneContactsSyncBar()
        // The grouping is rebuilt on each recomposition, even when one of the status branches
        // below ends up shown instead of the list.
        val sections = contactSections(contacts)
        // Branch order matters: loading and error take over only when there are no contacts to
        // show. With 3 cached contacts and isLoading true, the list still renders. With no
        // contacts, an error and a non-blank query, the error wins over "no results".
        when {
            isLoading && contacts.isEmpty() -> LoadingState()
            error != null && contacts.isEmpty() -> ErrorState(error, callbacks.onRetry)
            contacts.isEmpty() && query.isNotBlank() -> EmptyState(AppIcon.Search, Strings.no_search_results)
            contacts.isEmpty() -> EmptyState(
                icon = AppIcon.Person,
                title = Strings.no_daldato_contacts,
                body = Strings.contacts_privacy_note,
                action = { OutlinedButton(onClick = { addOpen.value = true }) { Text(Strings.add_contact) } },
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Looping over the fixed order rather than the grouping's keys keeps sections in a
                // stable order, whatever order the grouping returns.
                for (section in CONTACT_SECTION_ORDER) {
                    // A section with no entry in the grouping is treated as an empty list.
                    val rows = sections[section].orEmpty()
                    // The on-DaldaTo section header always renders, even when
                    // empty; every other section is hidden when empty.
                    if (section == ContactSection.ON_DALDATO) {
                        // Fixed keys for the on-DaldaTo header and empty row. Item keys must be
                        // unique across the whole LazyColumn, including the "h-" keys built from
                        // other section names below.
                        item(key = "h-saatva") { SaatvaSectionHeader() }
                        // The query is passed in so the placeholder text can depend on whether a
                        // search is active.
                        if (rows.isEmpty()) {
                            item(key = "e-saatva") { EmptyContactsText(query) }
                        }
                    } else if (rows.isNotEmpty()) {
                        item(key = "h-${section.name}") { ContactSectionHeader(section) }
                    }
                    // Row keys come from both the section and the contact, so each row's key
                    // depends on the section it sits in.
                    items(rows, key = { contact -> contactKey(section, contact) }) { contact ->
                        ContactRow(
                            contact = contact,
                            selected = contact.contactId == selectedId,
                            callbacks = callbacks,
                        )
                    }
                }
            }
        }
    }
    // The sheet stays composed only while the flag is true, so its field text and result line
    // start fresh each time it opens.
    if (addOpen.value) {
        AddContactSheet(onDismiss = { addOpen.value = false })
    }
}

/** Phone-contacts sync action with its status line. */
@Composable
private fun PhoneContactsSyncBar() {
    // The status is collected as Compose state, so each status change recomposes the button's
    // enabled flag, the status line and the privacy note together.
    val access = LocalPhoneContactsAccess.current
    val status = access.status.collectAsState()
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        OutlinedButton(
            onClick = { scope.launch { syncPhoneContacts(access) } },
            enabled = syncActionEnabled(status.value),
        ) { Text(Strings.sync_contacts) }
        // The polite live region lets screen readers announce status changes without interrupting.
        // Only PERMISSION_DENIED uses the error colour.
        Text(
            syncStatusText(status.value),
            Modifier.padding(top = 2.dp).semantics { liveRegion = LiveRegionMode.Polite },
            color = if (status.value == PhoneContactsSyncStatus.PERMISSION_DENIED) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The privacy note is hidden only in the SYNCED state and shown in every other status.
        if (status.value != PhoneContactsSyncStatus.SYNCED) {
            Text(
                Strings.contacts_privacy_note,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** Manual add-contact sheet. */
@Composable
private fun AddContactSheet(onDismiss: () -> Unit) {
    // When no lookup is provided, the field and the add button stay disabled and the sheet shows
    // the unavailable line from the start.
    val lookup = LocalContactLookup.current
    val scope = rememberCoroutineScope()
    val identifier = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // This initial value is computed once, on first composition. A lookup that appears later does
    // not clear the message until a submit overwrites it.
    val result = remember {
        mutableStateOf<String?>(if (lookup == null) Strings.add_contact_unavailable else null)
    }
    // The guard repeats the button's enabled condition, so a stale click or a call while busy does
    // nothing. The busy flag blocks double submission until the coroutine finishes.
    val submit = {
        if (lookup != null && !busy.value && identifier.value.isNotBlank()) {
            busy.value = true
            // The "working" line is set before the coroutine starts, so feedback appears
            // immediately.
            result.value = Strings.add_contact_working
            scope.launch {
                // The identifier is read inside the coroutine. The field is disabled while busy,
                // so it still holds the submitted text.
                result.value = addContactFromLookup(lookup, identifier.value)
                busy.value = false
            }
        }
    }
    LocalSheetPresenter.current.Sheet(title = Strings.add_contact, onDismiss = onDismiss) {
        Column(
            Modifier.fillMaxWidth().widthIn(max = 420.dp).padding(top = 12.dp),
        ) {
            OutlinedTextField(
                value = identifier.value,
                onValueChange = { identifier.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = lookup != null && !busy.value,
                label = { Text(Strings.add_by_identifier_hint) },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                singleLine = true,
            )
            // No result line is drawn while the result is null, for example before the first
            // submit when a lookup exists.
            result.value?.let {
                Text(
                    it,
                    Modifier.padding(top = 8.dp).semantics { liveRegion = LiveRegionMode.Polite },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Row(
                Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onDismiss) { Text(Strings.cancel) }
                Spacer(Modifier.width(8.dp))
                // The add button is enabled only when a lookup exists, no request is running, and
                // the identifier has non-whitespace text.
                Button(
                    onClick = submit,
                    enabled = lookup != null && !busy.value && identifier.value.isNotBlank(),
                ) { Text(Strings.add_contact) }
            }
        }
    }
}

/** Context actions for a contact row. */
private fun contactActions(contact: Contact, callbacks: ContactsCallbacks, invite: () -> Unit): List<UiAction> = buildList {
    // On-DaldaTo contacts get a message action and others get an invite action. Block or unblock
    // is always added second, and only blocking is marked destructive.
    if (isOnDaldaTo(contact)) {
        add(UiAction(Strings.message, AppIcon.Chats) { callbacks.onMessage(contact) })
    } else {
        add(UiAction(Strings.invite, AppIcon.PersonAdd, onClick = invite))
    }
    // In this list menu, block or unblock calls onToggleBlocked directly; only the details screen
    // puts a confirmation dialog in front of it.
    add(UiAction(
        if (contact.blocked) Strings.unblock else Strings.block, AppIcon.Block,
        destructive = !contact.blocked,
    ) { callbacks.onToggleBlocked(contact) })
}

/** Invite action for a contact; reports [Strings.invite_unavailable] when no inviter is available. */
@Composable
private fun rememberInvite(contact: Contact, report: (String) -> Unit): () -> Unit {
    // The inviter is captured at composition, so the null check on click uses whichever inviter
    // was current at the last recomposition.
    val inviter = LocalContactInviter.current
    val scope = rememberCoroutineScope()
    return {
        if (inviter == null) {
            report(Strings.invite_unavailable)
        } else {
            // The invite runs in this composable's scope, so it is cancelled if the row or the
            // details page leaves composition.
            scope.launch { inviteContact(report, inviter, contact) }
        }
    }
}

/** One contact row with its context actions. */
@Composable
private fun ContactRow(contact: Contact, selected: Boolean, callbacks: ContactsCallbacks) {
    // Computed once and shared by the status text and the trailing action, so both agree on the
    // contact's state.
    val onSaatva = isOnDaldaTo(contact)
    val invite = rememberInvite(contact, callbacks.onUnavailable)
    // A primary click selects the contact by id, the context actions come from contactActions, and
    // the selected flag is exposed to accessibility services.
    ActionTarget(contactActions(contact, callbacks, invite), { callbacks.onSelect(contact.contactId) }, Modifier.semantics { this.selected = selected }) {
        ListItem(
            headlineContent = { ContactNameText(contact) },
            supportingContent = { ContactStatusText(contact, onSaatva) },
            leadingContent = { ContactAvatar(contact) },
            trailingContent = { ContactAction(contact, onSaatva, invite) },
            colors = ListItemDefaults.colors(
                containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer
                else MaterialTheme.colorScheme.surface,
            ),
        )
    }
}

/** Human label for how a contact was added. */
fun sourceLabel(source: ContactSource): String = when (source) {
    ContactSource.MANUAL -> Strings.source_manual
    ContactSource.QR -> Strings.source_qr
    ContactSource.DISCOVERY -> Strings.source_discovery
    ContactSource.IMPORT -> Strings.source_import
}

/** Contact details. Block / Report ask for confirmation first. */
@Composable
fun ContactDetailsContent(
    contact: Contact,
    hasConversation: Boolean,
    onBack: () -> Unit,
    callbacks: ContactsCallbacks,
    notice: String?,
    modifier: Modifier = Modifier,
) {
    val launcher = LocalCallLauncher.current
    val invite = rememberInvite(contact, callbacks.onUnavailable)
    // Both confirmation flags are handed to the detail rows as MutableState, so a row can open a
    // dialog by setting its flag, and the dialog's dismiss clears it.
    val confirmBlock = remember { mutableStateOf(false) }
    val confirmReport = remember { mutableStateOf(false) }
    val onDaldaTo = isOnDaldaTo(contact)
    SaatvaPage(Strings.contact_info, modifier, onBack = onBack) {
        LazyColumn(Modifier.fillMaxSize()) {
            contactDetailItems(
                notice = notice,
                onDaldaTo = onDaldaTo,
                hasConversation = hasConversation,
                contact = contact,
                invite = invite,
                callbacks = callbacks,
                launcher = launcher,
                confirmBlock = confirmBlock,
                confirmReport = confirmReport,
            )
        }
    }

    // Title, text and confirm label all follow the blocked state at composition time, and "{name}"
    // in the template is replaced with the display name.
    if (confirmBlock.value) {
        ConfirmDialog(
            title = if (contact.blocked) Strings.unblock else Strings.block,
            text = (if (contact.blocked) Strings.unblock_confirm else Strings.block_confirm)
                .replace("{name}", contact.displayName),
            confirmLabel = if (contact.blocked) Strings.unblock else Strings.block,
            onConfirm = { callbacks.onToggleBlocked(contact) },
            onDismiss = { confirmBlock.value = false },
        )
    }
    if (confirmReport.value) {
        // The reporter and the scope are taken only while the dialog is composed. Once the flag
        // turns false, that scope leaves composition and any report still running in it is
        // cancelled.
        val reporter = LocalContactReporter.current
        val reportScope = rememberCoroutineScope()
        ConfirmDialog(
            title = Strings.report,
            text = Strings.report_confirm.replace("{name}", contact.displayName),
            confirmLabel = Strings.report,
            onConfirm = {
                if (reporter == null) {
                    // With no reporter, confirming only reports the unavailable message and sends
                    // no report.
                    callbacks.onUnavailable(Strings.report_unavailable)
                } else {
                    reportScope.launch { reportContactDetails(callbacks, reporter, contact) }
                }
            },
            onDismiss = { confirmReport.value = false },
        )
    }
}

/**
 * Starts an app call to the contact's user through [CallLauncher]; does nothing
 * when the contact has no user id, and reports a launch failure message.
 */
internal fun callContact(contact: Contact, launcher: CallLauncher, callbacks: ContactsCallbacks, video: Boolean) {
    // A contact without a user id cannot be called, so the function returns without starting a
    // call or reporting anything.
    val peer = contact.contactUserId ?: return
    // The call target holds exactly one peer: this contact's user id, shown under the contact's
    // display name.
    val target = CallTarget(contact.displayName, listOf(peer))
    // Only a non-null message from launchResultMessage reaches onUnavailable; otherwise nothing is
    // reported.
    launchResultMessage(launcher.startAppCall(target, video))?.let(callbacks.onUnavailable)
}

/** Compact icon-over-label action used on the details screen. */
@Composable
internal fun CompactAction(icon: AppIcon, label: String, accessibleName: String, onClick: () -> Unit) {
    // The icon gets no description of its own, and the accessible name is set on the button, so
    // screen readers announce the action once rather than twice.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        FilledTonalIconButton(
            onClick = onClick,
            modifier = Modifier.semantics { contentDescription = accessibleName },
        ) { SaatvaIcon(icon, contentDescription = null) }
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * This header is used for the on-DaldaTo section in the list, under its fixed "h-saatva" key.
 */
@Composable
private fun SaatvaSectionHeader() = SectionHeader(Strings.on_daldato)

/** Sends the contact request for [identifier] and returns the line to show for it. */
private suspend fun addContactFromLookup(lookup: ContactLookup, identifier: String): String =
    contactRequestMessage(lookup.addByIdentifier(identifier.trim()), Strings.add_contact_done)

/** The details page's rows, in [ContactDetailsLazyColumn]'s order. */
private fun LazyListScope.contactDetailItems(
    notice: String?,
    onDaldaTo: Boolean,
    hasConversation: Boolean,
    contact: Contact,
    invite: () -> Unit,
    callbacks: ContactsCallbacks,
    launcher: CallLauncher,
    confirmBlock: MutableState<Boolean>,
    confirmReport: MutableState<Boolean>,
) = ContactDetailsLazyColumn(notice, onDaldaTo, hasConversation, contact, invite, callbacks, launcher, confirmBlock, confirmReport)(this)
