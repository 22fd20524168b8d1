/*
 * Compose screens for the call history, a keypad dialer, a call-mode chooser sheet and the detail
 * page of one call record, plus a helper that maps a one-to-one call to its conversation.
 * CallsHome picks between the keypad panel and the history list. The history rows and the detail
 * page each hold their own local state that opens the shared CallChooserSheet. Every call is
 * placed through the launcher from LocalCallLauncher, and any non-null message from
 * launchResultMessage is handed to the caller's notice callback. The direction label and the
 * direction icon use the same precedence so that text and icon agree.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.UiAction
import com.daldato.ui.contacts.DiscoveryContactLookup
import com.daldato.ui.contacts.LocalContactLookup
import com.daldato.ui.contacts.LocalOpenConversation
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.viewmodel.CallDirection
import com.daldato.ui.viewmodel.CallLogItemUi

import kotlinx.coroutines.launch
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import com.daldato.ui.components.SectionHeader
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.theme.SaatvaColors
import com.daldato.ui.theme.SaatvaRadius
import kotlinx.datetime.Instant

/*
 * The Calls module: the call history ([CallsHome] / [CallsListContent]), the
 * call-record detail ([CallRecordDetails], reached by tapping a call-history
 * row), and the call launcher ([CallChooserSheet]).
 *
 * The mode of a call is shown only as text through [callModeLabel].
 */
// ---------------------------------------------------------------------------
// Call history
// ---------------------------------------------------------------------------

/**
 * The Calls home: a tab split between the RECENT history and the KEYPAD.
 * The tabs only render when `showKeypadTab` is true; otherwise the history
 * fills the pane.
 */
@Composable
internal fun CallsHome(
    items: List<CallLogItemUi>,
    isLoading: Boolean,
    error: String?,
    selectedId: CallId?,
    onSelect: (CallId) -> Unit,
    onMessage: ((CallLogItemUi) -> Unit)?,
    onRetry: () -> Unit,
    onNotice: (String) -> Unit,
    showKeypadTab: Boolean,
    modifier: Modifier = Modifier,
) {
    // The tab survives configuration changes through rememberSaveable, and it starts on RECENT so
    // the history shows first.
    var tab by rememberSaveable { mutableStateOf(CallsTab.RECENT) }
    Column(modifier = modifier.fillMaxSize()) {
        if (showKeypadTab) {
            // The indicator uses the enum ordinal, so RECENT must have ordinal 0 and KEYPAD
            // ordinal 1, matching the order of the two Tab calls below; reordering either one
            // would put the indicator on the wrong tab.
            TabRow(selectedTabIndex = tab.ordinal) {
                Tab(
                    selected = tab == CallsTab.RECENT,
                    onClick = { tab = CallsTab.RECENT },
                    text = { CallsTabRecentText() },
                    icon = { CallsTabRecentIcon() },
                )
                Tab(
                    selected = tab == CallsTab.KEYPAD,
                    onClick = { tab = CallsTab.KEYPAD },
                    text = { CallsTabKeypadText() },
                    icon = { CallsTabKeypadIcon() },
                )
            }
        }
        // The weight makes the content take all height left under the optional tab row; without
        // the tabs it fills the whole column.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // showKeypadTab is checked again here, so a saved KEYPAD tab falls back to the history
            // when the tabs are hidden; for example, tab=KEYPAD with showKeypadTab=false shows
            // CallsListContent.
            if (showKeypadTab && tab != CallsTab.RECENT) {
                KeypadCallPanel(onNotice = onNotice)
            } else {
                CallsListContent(items, isLoading, error, selectedId, onSelect, onMessage, onRetry, onNotice)
            }
        }
    }
}

/** The KEYPAD tab: a pane-filling [DialPad]. Mobile calls go straight to the
 *  launcher; in-app calls and Message first resolve the number through
 *  contact discovery. */
@Composable
internal fun KeypadCallPanel(
    onNotice: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The typed number is saveable and survives recreation, while busy uses plain remember and
    // starts false again after recreation.
    var number by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val launcher = LocalCallLauncher.current
    // A lookup that is not a DiscoveryContactLookup is treated as absent, so route shows the
    // add_contact_unavailable notice instead of resolving the number.
    val lookup = LocalContactLookup.current as? DiscoveryContactLookup
    val openConversation = LocalOpenConversation.current
    val scope = rememberCoroutineScope()

    // Shared path for in-app audio, in-app video and Message: it resolves the typed number, lets
    // decideDial pick an outcome, and runs that outcome on the composition's coroutine scope.
    fun route(intent: DialIntent) {
        if (lookup == null) {
            onNotice(Strings.add_contact_unavailable)
            return
        }
        // busy is set before the coroutine starts, so DialPad sees it on the next recomposition
        // while the lookup is running.
        busy = true
        scope.launch {
            try {
                // The decision depends on the resolved number, the requested intent and whether
                // the launcher can place mobile-network calls; each DialDecision branch either
                // starts an app call, opens a chat or shows a notice.
                when (val decision = decideDial(lookup.resolve(number), intent, launcher.supportsMobileNetwork)) {
                    is DialDecision.AppCall ->
                        launchResultMessage(launcher.startAppCall(decision.target, decision.video))?.let(onNotice)
                    is DialDecision.OpenChat -> {
                        // With no open-conversation handler in the composition, the
                        // add_contact_done notice is shown instead of navigating.
                        if (openConversation != null) openConversation(decision.conversation)
                        else onNotice(Strings.add_contact_done)
                    }
                    is DialDecision.Notice -> onNotice(decision.text)
                }
            } finally {
                // Clearing busy in finally resets the flag even when resolve or the launcher
                // throws, or the scope is cancelled.
                busy = false
            }
        }
    }

    DialPad(
        number = number,
        onNumberChange = { number = it },
        onMessage = { route(DialIntent.MESSAGE) },
        onCall = { mode ->
            when (mode) {
                // Mobile calls skip discovery and go straight to the launcher with the raw typed
                // number; a refusal message, if any, becomes a notice.
                CallMode.MOBILE -> launchResultMessage(launcher.startMobileCall(number))?.let(onNotice)
                CallMode.SAATVA_AUDIO -> route(DialIntent.APP_AUDIO)
                CallMode.SAATVA_VIDEO -> route(DialIntent.APP_VIDEO)
            }
        },
        busy = busy,
        modifier = modifier.fillMaxSize(),
    )
}

/**
 * The call-history list proper: loading/error/empty states, the rows, and the
 * call-back sheet.
 */
@Composable
internal fun CallsListContent(
    items: List<CallLogItemUi>,
    isLoading: Boolean,
    error: String?,
    selectedId: CallId?,
    onSelect: (CallId) -> Unit,
    onMessage: ((CallLogItemUi) -> Unit)?,
    onRetry: () -> Unit,
    onNotice: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The item whose chooser is open; it is not saveable, so the sheet closes if the screen is
    // recreated.
    var chooserFor by remember { mutableStateOf<CallLogItemUi?>(null) }
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The conditions are checked in order: loading and error screens appear only while there
        // are no items, so a list that already has rows keeps showing them during a reload or
        // after a failed refresh.
        when {
            isLoading && items.isEmpty() -> LoadingState()
            error != null && items.isEmpty() -> ErrorState(error, onRetry)
            items.isEmpty() -> EmptyState(
                icon = AppIcon.Calls,
                title = Strings.no_calls,
                body = Strings.no_calls_body,
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // The header is an unkeyed item placed before the keyed rows.
                item { CallsListHeader() }
                // Row keys from CallLogItemKey must be unique within the list, because LazyColumn
                // rejects duplicate keys.
                items(items, key = { CallLogItemKey(it) }) { ui ->
                    CallLogRow(
                        ui = ui,
                        selected = ui.callId == selectedId,
                        onSelect = onSelect,
                        onCallBack = { chooserFor = ui },
                        onMessage = onMessage,
                    )
                }
            }
        }
    }
    // The sheet sits outside the Box and is shown whenever an item is chosen. phoneNumber is null,
    // so the Mobile row is always disabled here with the no_phone_number reason.
    chooserFor?.let { ui ->
        CallChooserSheet(
            target = CallTarget(displayName = ui.title, userIds = ui.participantUserIds),
            phoneNumber = null,
            onDismiss = { chooserFor = null },
            onNotice = onNotice,
        )
    }
}

/** Human-readable direction of a log item; missed wins, an unknown direction
 *  gets a neutral label. */
internal fun directionLabel(item: CallLogItemUi): String =
    when {
        // Missed takes precedence over direction, so a missed outgoing call reads as missed; a
        // direction that is neither OUTGOING nor INCOMING falls to the neutral label.
        item.missed -> Strings.missed_call
        item.direction == CallDirection.OUTGOING -> Strings.outgoing_call
        item.direction == CallDirection.INCOMING -> Strings.incoming_call
        else -> Strings.call_direction_unknown
    }

/** Icon of a log item's direction, with the same precedence as [directionLabel]; keep the two in
 *  step so the icon and text agree. */
private fun callDirectionIcon(item: CallLogItemUi): AppIcon =
    when {
        // This must stay in the same order as directionLabel, or a missed outgoing call would show
        // the outgoing icon next to missed text.
        item.missed -> AppIcon.CallMissed
        item.direction == CallDirection.OUTGOING -> AppIcon.CallOutgoing
        item.direction == CallDirection.INCOMING -> AppIcon.CallIncoming
        else -> AppIcon.Calls
    }

/** Mode label for a log item via [callModeLabel], with the group marker
 *  appended for group calls. */
internal fun callLogModeLabel(item: CallLogItemUi): String =
    callModeLabel(item.mode) + if (item.isGroup) " · ${Strings.group_call}" else ""

/**
 * One history row with its accessibility actions. Tapping the row and the details action both
 * select the call, while the trailing button and the call-back action open the chooser.
 */
@Composable
private fun CallLogRow(
    ui: CallLogItemUi,
    selected: Boolean,
    onSelect: (CallId) -> Unit,
    onCallBack: () -> Unit,
    onMessage: ((CallLogItemUi) -> Unit)?,
) {
    val directionIcon = callDirectionIcon(ui)
    // The actions are built in a fixed order (call back, then Message only when a handler exists,
    // then details), giving two or three actions per row.
    val rowActions = buildList {
        add(UiAction(Strings.call_back, callModeIcon(ui.mode), onClick = onCallBack))
        if (onMessage != null) add(UiAction(Strings.message, AppIcon.Chats, onClick = { onMessage(ui) }))
        add(UiAction(Strings.call_details, AppIcon.Info, onClick = { onSelect(ui.callId) }))
    }
    ActionTarget(
        actions = rowActions,
        onClick = { onSelect(ui.callId) },
        modifier = Modifier.semantics { this.selected = selected },
    ) {
        ListItem(
            colors = ListItemDefaults.colors(
                containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer
                else MaterialTheme.colorScheme.surface,
            ),
            leadingContent = { CallLogLeading(ui) },
            headlineContent = { CallLogHeadline(ui) },
            supportingContent = { CallLogSupporting(ui, directionIcon) },
            trailingContent = { CallLogTrailing(ui, onCallBack) },
        )
    }
}

// ---------------------------------------------------------------------------
// Launcher
// ---------------------------------------------------------------------------

/**
 * The call launcher: a sheet with one row per [CallMode]. Choosing an
 * available row places the call through the injected [LocalCallLauncher] and
 * closes the sheet; the launcher's refusal message is surfaced through
 * [onNotice].
 *
 * - Mobile needs a [phoneNumber]; without one the row is shown disabled with
 *   the «No phone number» reason.
 * - Every other mode asks the launcher for its availability and shows the
 *   reason when it is unavailable.
 */
@Composable
internal fun CallChooserSheet(
    target: CallTarget,
    phoneNumber: String?,
    onDismiss: () -> Unit,
    onNotice: (String) -> Unit,
) {
    val launcher = LocalCallLauncher.current
    val sheetPresenter = LocalSheetPresenter.current
    // The title is built by replacing the {name} placeholder in the localized string with the
    // target's display name.
    sheetPresenter.Sheet(Strings.call_person.replace("{name}", target.displayName), onDismiss) {
        Column {
            // One row per CallMode in declaration order; the when expressions below must each
            // cover every mode, so adding a mode means adding a branch to each.
            for (mode in CallMode.entries) {
                // Mobile without a number is unavailable with its own reason;
                // every other mode takes the launcher's answer. The row stays
                // visible either way, only disabled.
                val availability = if (mode == CallMode.MOBILE && phoneNumber == null) {
                    CallAvailability.Unavailable(Strings.no_phone_number)
                } else {
                    launcher.availability(mode)
                }
                // Null when the mode is available; otherwise it holds the reason, which replaces
                // the hint text and disables the row.
                val disabledBecause = (availability as? CallAvailability.Unavailable)?.reason
                // After starting the call, the sheet closes whether or not the launcher refused; a
                // refusal surfaces only through onNotice.
                val invoke = {
                    when (mode) {
                        CallMode.MOBILE ->
                            phoneNumber?.let { launchResultMessage(launcher.startMobileCall(it)) }?.let(onNotice)
                        CallMode.SAATVA_AUDIO -> launchResultMessage(launcher.startAppCall(target, false))?.let(onNotice)
                        CallMode.SAATVA_VIDEO -> launchResultMessage(launcher.startAppCall(target, true))?.let(onNotice)
                    }
                    onDismiss()
                }
                // A disabled row keeps its place and shows its reason in place of the hint, so the
                // list layout stays the same whatever the availability.
                ListItem(
                    headlineContent = {
                        Text(
                            text = when (mode) {
                                CallMode.MOBILE -> Strings.call_mobile
                                CallMode.SAATVA_AUDIO -> Strings.call_saatva_audio
                                CallMode.SAATVA_VIDEO -> Strings.call_saatva_video
                            },
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    },
                    supportingContent = {
                        Text(
                            text = when (mode) {
                                CallMode.MOBILE ->
                                    disabledBecause ?: Strings.call_mode_hint_mobile
                                CallMode.SAATVA_AUDIO ->
                                    disabledBecause ?: Strings.call_mode_audio
                                CallMode.SAATVA_VIDEO ->
                                    disabledBecause ?: Strings.call_mode_hint_video
                            },
                            style = MaterialTheme.typography.bodySmall,
                        )
                    },
                    leadingContent = {
                        Icon(
                            callModeIcon(mode).materialSymbol,
                            contentDescription = null,
                            tint = if (disabledBecause != null) {
                                MaterialTheme.colorScheme.outline
                            } else {
                                MaterialTheme.colorScheme.primary
                            },
                        )
                    },
                    modifier = if (disabledBecause != null) {
                        Modifier
                    } else {
                        Modifier.clickable(role = Role.Button, onClick = invoke)
                    },
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Call-record detail
// ---------------------------------------------------------------------------

/**
 * The detail page of one call-history record, reached by tapping a row: the
 * call's facts, «Message» (when wired) and «Call back» actions, and the
 * recordings section. «Call back» opens the shared [CallChooserSheet].
 */
@Composable
internal fun CallRecordDetails(
    call: Call,
    item: CallLogItemUi,
    onBack: (() -> Unit)?,
    onUnavailable: (String) -> Unit,
    notice: String?,
    onMessage: ((CallLogItemUi) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Plain remember, so the chooser is closed again after recreation.
    var chooserOpen by remember { mutableStateOf(false) }
    SaatvaPage(
        title = item.title,
        modifier = modifier,
        subtitle = callLogModeLabel(item),
        onBack = onBack,
    ) {
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // An optional notice, when given, is the first item above the call facts.
            notice?.let { item { StatusNotice(it) } }

            // Call summary — the history facts, as plain-text info items.
            item {
                InfoItem(Strings.call_details, item.title, leadingIcon = AppIcon.Calls)
            }
            item {
                InfoItem(Strings.call_direction, directionLabel(item), leadingIcon = callDirectionIcon(item))
            }
            item {
                InfoItem(Strings.call_mode, callLogModeLabel(item), leadingIcon = callModeIcon(item.mode))
            }
            item {
                InfoItem(
                    Strings.call_started,
                    call.startedAt.toEpochMilliseconds().toLocalTimestamp(),
                    leadingIcon = AppIcon.Clock,
                )
            }
            item {
                InfoItem(
                    Strings.call_ended,
                    call.endedAt?.toEpochMilliseconds().toLocalTimestamp(),
                    leadingIcon = AppIcon.Clock,
                )
            }
            item {
                // A null duration also shows the dash placeholder.
                InfoItem(Strings.call_duration, item.durationMs.toCallDuration(), leadingIcon = AppIcon.Clock)
            }
            item {
                InfoItem(
                    Strings.call_participants,
                    call.participants.size.coerceAtLeast(item.participantUserIds.size).toString(),
                    leadingIcon = AppIcon.Contacts,
                )
            }

            // «Message» (when wired) and «Call back»; «Call back» opens the
            // shared CallChooserSheet.
            item {
                // Both buttons share the width equally by weight; without a Message handler the
                // Call back button fills the whole row.
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (onMessage != null) {
                        OutlinedButton(onClick = { onMessage(item) }, modifier = Modifier.weight(1f)) {
                            Icon(AppIcon.Chats.materialSymbol, contentDescription = null)
                            Spacer(Modifier.width(6.dp))
                            Text(Strings.message)
                        }
                    }
                    FilledTonalButton(onClick = { chooserOpen = true }, modifier = Modifier.weight(1f)) {
                        Icon(AppIcon.Call.materialSymbol, contentDescription = null)
                        Spacer(Modifier.width(6.dp))
                        Text(Strings.call_back)
                    }
                }
            }

            item { HorizontalDivider(Modifier.padding(vertical = 12.dp)) }
            // Recordings of this call.
            item { RecordingsSection(call) }
        }
    }
    // The detail page opens the same chooser with no phone number and passes launcher refusals to
    // onUnavailable.
    if (chooserOpen) {
        CallChooserSheet(
            target = CallTarget(displayName = item.title, userIds = item.participantUserIds),
            phoneNumber = null,
            onDismiss = { chooserOpen = false },
            onNotice = onUnavailable,
        )
    }
}

// ---------------------------------------------------------------------------
// shared
// ---------------------------------------------------------------------------

/** The conversation with the single other party of [item], found through the
 *  first of [contacts] whose user id is among the call's participants.
 *  A group call never resolves, and neither does a call with no matching
 *  contact.
 */
internal fun conversationForCall(
    item: CallLogItemUi,
    contacts: List<Contact>,
    conversations: List<Conversation>,
): ConversationId? {
    // Group calls return null at once, so only one-to-one calls can map to a conversation.
    if (item.isGroup) return null
    // Contacts without a user id are skipped, and the first match in list order wins when several
    // contacts belong to the call.
    val peer = contacts.firstOrNull { it.contactUserId != null && it.contactUserId in item.participantUserIds }
        ?: return null
    // Finding the conversation is left to ChatPresentation, which may also yield null.
    return ChatPresentation.conversationFor(peer, conversations)
}

/**
 * Tab labels and icons are split into small composables, and the KEYPAD tab reuses the Call icon.
 */
@Composable private fun CallsTabRecentText() = Text(Strings.recent_calls)
@Composable private fun CallsTabRecentIcon() = SaatvaIcon(AppIcon.Clock, null)
@Composable private fun CallsTabKeypadText() = Text(Strings.keypad)
@Composable private fun CallsTabKeypadIcon() = SaatvaIcon(AppIcon.Call, null)

/** The «Recent calls» heading above the history rows. */
@Composable private fun CallsListHeader() = SectionHeader(label = Strings.recent_calls)

/**
 * The leading icon shows only whether the call was video; direction and mode appear elsewhere in
 * the row.
 */
@Composable
private fun CallLogLeading(ui: CallLogItemUi) = SaatvaIcon(if (ui.isVideo) AppIcon.Video else AppIcon.Calls, null)

@Composable
private fun CallLogHeadline(ui: CallLogItemUi) = Text(ui.title, maxLines = 1)

@Composable
private fun CallLogSupporting(ui: CallLogItemUi, directionIcon: AppIcon) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Missed calls tint the direction icon with the error colour, and other calls keep the
        // surrounding content colour.
        SaatvaIcon(directionIcon, null, size = 16.dp, tint = if (ui.missed) MaterialTheme.colorScheme.error else LocalContentColor.current)
        Spacer(Modifier.width(4.dp))
        // The supporting line joins the direction label and the list timestamp with a middle dot.
        Text("${directionLabel(ui)} · ${UiFormat.listTimestamp(ui.startedAt)}", style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun CallLogTrailing(ui: CallLogItemUi, onCallBack: () -> Unit) {
    // The trailing button opens the same chooser as the call-back row action, and its icon follows
    // the call's mode.
    IconButton(onClick = onCallBack) { SaatvaIcon(callModeIcon(ui.mode), Strings.call_back) }
}

@Composable
private fun StatusNotice(text: String) {
    // A card-shaped surface holding secondary-coloured small text, used for both the page notice
    // and the recording status.
    Surface(shape = RoundedCornerShape(SaatvaRadius.card), color = SaatvaColors.surface, modifier = Modifier.fillMaxWidth()) {
        Text(text = text, style = MaterialTheme.typography.bodySmall, color = SaatvaColors.textSecondary, modifier = Modifier.padding(14.dp))
    }
}

@Composable
private fun InfoItem(label: String, value: String, leadingIcon: AppIcon) {
    ListItem(
        overlineContent = { Text(label) },
        headlineContent = { Text(value) },
        leadingContent = { SaatvaIcon(leadingIcon, null) },
    )
}

/** The call's recording, kept on this device, or that there is none. */
@Composable
private fun RecordingsSection(call: Call) {
    Column {
        SectionHeader(label = Strings.call_recording)
        // Only the presence of a recording reference is checked, and the reference itself is not
        // shown.
        StatusNotice(if (call.recordingRef != null) Strings.recording_saved_locally else Strings.no_resources_available)
    }
}

/**
 * Null epoch milliseconds produce an em dash; otherwise the value is converted to an Instant and
 * formatted as a short date and time.
 */
private fun Long?.toLocalTimestamp(): String = this?.let { UiFormat.shortDateTime(Instant.fromEpochMilliseconds(it)) } ?: "—"

/**
 * Null durations produce the same dash; otherwise UiFormat.duration formats the milliseconds.
 */
private fun Long?.toCallDuration(): String = this?.let(UiFormat::duration) ?: "—"
