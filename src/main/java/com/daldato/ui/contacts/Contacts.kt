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
import com.daldato.ui.calls.localCallLauncher
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.SearchField
import com.daldato.ui.components.UiAction
import com.daldato.ui.components.localSheetPresenter
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch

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
    // This flag lives here so the header icon and the empty-state button open the same sheet,
    // which is drawn after the Column.
    val addOpen = remember { mutableStateOf(false) }
    Column(modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SearchField(query, onQueryChange, Strings.search_contacts, Modifier.weight(1f))
            // Opens the manual add-contact sheet.
            IconButton(onClick = { addOpen.value = true }) {
                SaatvaIcon(AppIcon.PersonAdd, contentDescription = Strings.add_contact)
            }
        }
        // Phone-contacts sync bar: shown unconditionally, including the zero state.
        PhoneContactsSyncBar()
        val sections = contactSections(contacts)
        // Branch order matters. Loading and error replace the list only when there are no
        // contacts, so rows already shown stay visible during a reload or after a failed one. The
        // search-miss case comes before the plain empty case, so the add-contact prompt appears
        // only for a blank query.
        when {
            isLoading && contacts.isEmpty() -> LoadingState()
            error != null && contacts.isEmpty() -> ErrorState(error, callbacks.onRetry)
            contacts.isEmpty() && query.isNotBlank() -> EmptyState(AppIcon.Search, Strings.no_search_results)
            contacts.isEmpty() -> EmptyState(
                icon = AppIcon.Person,
                message = Strings.no_daldato_contacts,
                description = Strings.contacts_privacy_note,
                action = { OutlinedButton(onClick = { addOpen.value = true }) { Text(Strings.add_contact) } },
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // Sections render in CONTACT_SECTION_ORDER, not in the order of the grouped map. A
                // section missing from the map counts as empty.
                for (section in CONTACT_SECTION_ORDER) {
                    val rows = sections[section].orEmpty()
                    // The on-DaldaTo section header always renders, even when
                    // empty; every other section is hidden when empty.
                    if (section == ContactSection.ON_DALDATO) {
                        // Fixed keys for the on-DaldaTo header and empty row. Item keys must be
                        // unique across the whole LazyColumn, including the "h-" keys built from
                        // other section names below.
                        item(key = "h-saatva") { SaatvaSectionHeader() }
                        if (rows.isEmpty()) {
                            item(key = "e-saatva") { SaatvaSectionEmpty(query) }
                        }
                    } else if (rows.isNotEmpty()) {
                        item(key = "h-${section.name}") { ContactsSectionHeader(section) }
                    }
                    // contactKey takes the section as well as the contact, so row keys are built
                    // per section.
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
    if (addOpen.value) {
        AddContactSheet(onDismiss = { addOpen.value = false })
    }
}

/** Phone-contacts sync action with its status line. */
@Composable
private fun PhoneContactsSyncBar() {
    val access = localPhoneContactsAccess.current
    val status = access.status.collectAsState()
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        OutlinedButton(
            onClick = { scope.launch { access.sync() } },
            enabled = syncActionEnabled(status.value),
        ) { Text(Strings.sync_contacts) }
        // Polite live region, so screen readers announce each status change without interrupting.
        Text(
            syncStatusText(status.value),
            Modifier.padding(top = 2.dp).semantics { liveRegion = LiveRegionMode.Polite },
            color = if (status.value == PhoneContactsSyncStatus.PERMISSION_DENIED) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The privacy note stays visible in every status except SYNCED.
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
    val lookup = localContactLookup.current
    val scope = rememberCoroutineScope()
    val identifier = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val result = remember {
        // Computed once per sheet. With no lookup the message shows from the start, and the field
        // and Add button stay disabled.
        mutableStateOf<String?>(if (lookup == null) Strings.add_contact_unavailable else null)
    }
    val submit = {
        if (lookup != null && !busy.value && identifier.value.isNotBlank()) {
            busy.value = true
            result.value = Strings.add_contact_working
            scope.launch {
                // identifier.value is read inside the coroutine. The text field is disabled while
                // busy, so the value cannot change before it is read.
                result.value = addContactFromLookup(lookup, identifier.value)
                // Clearing busy after the result re-enables the field and the Add button.
                busy.value = false
            }
        }
    }
    // The sheet closes only through onDismiss. A finished lookup leaves it open with its result
    // message.
    localSheetPresenter.current.Sheet(title = Strings.add_contact, onDismiss = onDismiss) {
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
    // Exactly one of Message or Invite comes first. The block toggle is always last and is marked
    // destructive only when it would block.
    if (contact.isOnDaldaTo) {
        add(UiAction(Strings.message, AppIcon.Chats) { callbacks.onMessage(contact) })
    } else {
        add(UiAction(Strings.invite, AppIcon.PersonAdd, action = invite))
    }
    add(UiAction(
        if (contact.blocked) Strings.unblock else Strings.block, AppIcon.Block,
        destructive = !contact.blocked,
    ) { callbacks.onToggleBlocked(contact) })
}

/** Invite action for a contact; reports [Strings.invite_unavailable] when no inviter is available. */
@Composable
private fun rememberInvite(contact: Contact, report: (String) -> Unit): () -> Unit {
    val inviter = localContactInviter.current
    val scope = rememberCoroutineScope()
    return {
        // A missing inviter reports invite_unavailable instead of launching anything.
        if (inviter == null) {
            report(Strings.invite_unavailable)
        } else {
            scope.launch { inviteContact(report, inviter, contact) }
        }
    }
}

/** One contact row with its context actions. */
@Composable
private fun ContactRow(contact: Contact, selected: Boolean, callbacks: ContactsCallbacks) {
    val onSaatva = contact.isOnDaldaTo
    val invite = rememberInvite(contact, callbacks.onUnavailable)
    // The selected flag also goes into semantics, so accessibility services report the highlighted
    // row.
    ActionTarget(contactActions(contact, callbacks, invite), { callbacks.onSelect(contact.contactId) }, Modifier.semantics { this.selected = selected }) {
        ListItem(
            headlineContent = { Text(contact.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            supportingContent = {
                // Status line: presence, block state, verification, B2B connect
                // state and discoverability mode.
                val statuses = buildList {
                    // Parts appear in a fixed order and are joined with " · ". For example, a
                    // blocked, unverified member with no B2B state or mode gives three parts:
                    // on_daldato · blocked · unverified.
                    if (onSaatva) add(Strings.on_daldato) else add(Strings.not_on_daldato)
                    if (contact.blocked) add(Strings.blocked)
                    add(if (contact.isVerified) Strings.verified else Strings.unverified)
                    contact.b2bConnectState?.let {
                        // This when must cover every B2bConnectState, so adding a state will not
                        // compile until it gets a label here.
                        add(when (it) {
                            B2bConnectState.AUTO_CONNECTED -> Strings.b2b_auto_connected
                            B2bConnectState.PENDING_APPROVAL -> Strings.b2b_pending_approval
                        })
                    }
                    // The mode shows as its constant name in lower case, prefixed by the
                    // discoverability label.
                    contact.discoverabilityMode?.let { add("${Strings.discoverability}: ${it.name.lowercase()}") }
                }
                Text(statuses.joinToString(" · "), maxLines = 1, overflow = TextOverflow.Ellipsis)
            },
            leadingContent = {
                Box {
                    AvatarImage(contact.avatar, contact.deviceDefaultLabel)
                    // A 12dp tertiary dot at the avatar's bottom-end corner marks a verified
                    // contact.
                    if (contact.isVerified) {
                        Box(
                            Modifier.align(Alignment.BottomEnd).size(12.dp)
                                .clip(CircleShape).background(MaterialTheme.colorScheme.tertiary),
                        )
                    }
                }
            },
            trailingContent = {
                if (!onSaatva) {
                    // Non-members get an inline Invite. Members show a badge only when a
                    // discoverability mode is set.
                    TextButton(onClick = invite) { Text(Strings.invite) }
                } else {
                    contact.discoverabilityMode?.let { DiscoverabilityBadge(it) }
                }
            },
            colors = ListItemDefaults.colors(
                containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer
                else MaterialTheme.colorScheme.surface,
            ),
        )
    }
}

/** Human label for how a contact was added. */
fun sourceLabel(source: ContactSource): String = when (source) {
    // Exhaustive over ContactSource, so a new source must get a label here.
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
    val launcher = localCallLauncher.current
    val invite = rememberInvite(contact, callbacks.onUnavailable)
    // These flags are set from contactDetailItems and read below to show the dialogs.
    val confirmBlock = remember { mutableStateOf(false) }
    val confirmReport = remember { mutableStateOf(false) }
    val onDaldaTo = contact.isOnDaldaTo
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

    if (confirmBlock.value) {
        // Title, text and confirm label all follow the current blocked state. "{name}" in the
        // template becomes the display name.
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
        // The reporter and the scope are obtained only while the report dialog is shown.
        val reporter = localContactReporter.current
        val reportScope = rememberCoroutineScope()
        ConfirmDialog(
            title = Strings.report,
            text = Strings.report_confirm.replace("{name}", contact.displayName),
            confirmLabel = Strings.report,
            onConfirm = {
                if (reporter == null) {
                    // A missing reporter reports report_unavailable instead of launching a report.
                    callbacks.onUnavailable(Strings.report_unavailable)
                } else {
                    reportScope.launch { reportContact(callbacks, reporter, contact) }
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
private fun callContact(contact: Contact, launcher: CallLauncher, callbacks: ContactsCallbacks, video: Boolean) {
    // A contact without a user id cannot be called, so nothing happens and no message is shown.
    val peer = contact.contactUserId ?: return
    // A one-to-one call, so the peer list holds exactly one id.
    val target = CallTarget(contact.displayName, listOf(peer))
    // Only a non-null launch message reaches onUnavailable, and a null result reports nothing.
    launchResultMessage(launcher.startAppCall(target, video))?.let(callbacks.onUnavailable)
}

/** Compact icon-over-label action used on the details screen. */
@Composable
private fun CompactAction(icon: AppIcon, label: String, accessibleName: String, onClick: () -> Unit) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The button carries the accessible name, and the icon's contentDescription is null so it
        // is not announced twice. The visible label below stays short.
        FilledTonalIconButton(
            onClick = onClick,
            modifier = Modifier.semantics { contentDescription = accessibleName },
        ) { SaatvaIcon(icon, contentDescription = null) }
        Text(label, style = MaterialTheme.typography.labelMedium)
    }
}
