package com.daldato.ui.calls

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.utf16CodePoint
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

/**
 * Row-major order: chunked(3) below turns these 12 keys into the four rows that the keySize
 * formula divides by. The "+" shown under 0 matches its long-press action.
 */
private val KEYS = listOf(
    DialKey('1', ""), DialKey('2', "ABC"), DialKey('3', "DEF"),
    DialKey('4', "GHI"), DialKey('5', "JKL"), DialKey('6', "MNO"),
    DialKey('7', "PQRS"), DialKey('8', "TUV"), DialKey('9', "WXYZ"),
    DialKey('*', ""), DialKey('0', "+"), DialKey('#', "")
)

/** Spoken-friendly key name for screen readers. */
private fun keyLabel(c: Char): String = when (c) {
    '*' -> Strings.key_star
    '#' -> Strings.key_hash
    else -> Strings.key_digit.replace("{digit}", c.toString())
}

/**
 * Dial pad: number display with Delete/Clear, a telephone keypad
 * (1-2-3 / 4-5-6 / 7-8-9 / * 0(+) #), an optional Message action and call buttons.
 */
@Composable
fun DialPad(
    number: String,
    onNumberChange: (String) -> Unit,
    onCall: (CallMode) -> Unit,
    modifier: Modifier = Modifier,
    onMessage: (() -> Unit)? = null,
    /** True while a request is in flight — disables the app call options and messaging. */
    busy: Boolean = false,
) {
    // Read once per composition; the same launcher answers both the option buttons and the Enter
    // shortcut.
    val launcher = LocalCallLauncher.current
    // Match the typed number to an inventory entry for a friendly name.
    val match = LocalPhoneNumberMatcher.current
        ?.takeIf { DialNumber.isDialable(number) }
        ?.match(number)
    // A number that is not dialable disables every call option and the Message action, and also
    // skips the friendly-name lookup above.
    val canStart = DialNumber.isDialable(number)

    // Shared with focusable() below, so the border tracks focus of the whole pad rather than of a
    // single key.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Used both for the Enter shortcut and for the MOBILE option, so the two always agree.
    val mobile = launcher.availability(CallMode.MOBILE)

    // Physical keyboard: digits go to the display, Backspace deletes,
    // Escape clears, Enter starts a mobile call.
    val keyModifier = modifier
        .onKeyEvent { e ->
            if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
            // Only KeyDown is handled, so one press edits once; KeyUp and other types return false
            // and pass on.
            when {
                e.key == Key.Backspace -> {
                    // Consumed even when the number is already empty.
                    onNumberChange(DialNumber.backspace(number)); true
                }
                e.key == Key.Escape -> {
                    onNumberChange(""); true
                }
                // Returns false when no mobile call can start, so Enter still reaches other
                // handlers.
                e.key == Key.Enter || e.key == Key.NumPadEnter -> {
                    if (canStart && mobile is CallAvailability.Available) {
                        onCall(CallMode.MOBILE); true
                    } else false
                }
                else -> {
                    // Keys with no character, or with one outside the set, return false and
                    // propagate. A typed '+' is accepted directly, without the long press.
                    val char = e.utf16CodePoint.toChar()
                    if (char in "0123456789*#+") {
                        onNumberChange(DialNumber.append(number, char)); true
                    } else false
                }
            }
        }.focusable(interactionSource = interactionSource)

    // Drawn around the whole pad after the key handler, and only while the pad itself holds
    // keyboard focus.
    val focusBorder = if (focused) {
        Modifier.border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp))
    } else {
        Modifier
    }

    // Keys scale with the pane height. 260.dp is kept for the display, spacing and call buttons,
    // and the rest is split over the four keypad rows, clamped to 52–76.dp. For example, maxHeight
    // 500.dp gives (500 − 260) / 4 = 60.dp, and 200.dp gives a negative size that clamps to 52.dp.
    BoxWithConstraints(
        modifier = keyModifier.then(focusBorder).semantics { isTraversalGroup = true },
    ) {
        // Scale keys to the actual pane so the call buttons stay reachable
        // when the dialer is squeezed into a short column.
        val keySize = ((maxHeight - 260.dp) / 4).coerceIn(52.dp, 76.dp)

        // Vertically scrollable (when taller than the pane) and top-anchored so
        // the number display grows over free space and pushes the keypad down.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            NumberDisplay(
                number = number,
                matchName = match?.displayName,
                onBackspace = { onNumberChange(DialNumber.backspace(number)) },
                onClear = { onNumberChange("") },
            )

            Spacer(Modifier.height(12.dp))

            // Telephone keypad: 1-3 on top — regardless of the language's text direction.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // Four rows of three. A key count that is not a multiple of 3 would leave a short
                // last row.
                KEYS.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        row.forEach { key ->
                            KeyButton(
                                key = key,
                                size = keySize,
                                onPress =
                                    { onNumberChange(DialNumber.append(number, key.symbol)) },
                                // Long-press 0 inserts "+".
                                onLongPress =
                                    if (key.symbol == '0') {
                                        { onNumberChange(DialNumber.append(number, '+')) }
                                    } else {
                                        null
                                    },
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // List order is button order, left to right.
            val options = buildList {
                // Saatva calling first.
                add(CallMode.SAATVA_AUDIO to
                    optionAvailability(canStart, busy, launcher, CallMode.SAATVA_AUDIO))
                add(CallMode.SAATVA_VIDEO to
                    optionAvailability(canStart, busy, launcher, CallMode.SAATVA_VIDEO))
                // Native OS call is only offered where the launcher supports a mobile network.
                if (launcher.supportsMobileNetwork) {
                    // The mobile option is gated only by a dialable number; busy does not disable
                    // it, unlike the Saatva options.
                    add(CallMode.MOBILE to if (canStart) mobile
                    else CallAvailability.Unavailable(Strings.enter_number_first))
                }
            }
            CallOptionButtons(options = options, onCall = onCall)

            // Optional messaging action.
            if (onMessage != null) {
                Spacer(Modifier.height(8.dp))
                // Same gate as the Saatva options: a dialable number and no request in flight.
                TextButton(onClick = onMessage, enabled = canStart && !busy) {
                    SaatvaIcon(AppIcon.Chat, contentDescription = null)
                    Spacer(Modifier.size(4.dp))
                    Text(Strings.message)
                }
            }
        }
    }
}

/** Per-mode enablement: empty dial pad > busy > the launcher's own platform answer. */
private fun optionAvailability(
    canStart: Boolean,
    busy: Boolean,
    launcher: CallLauncher,
    mode: CallMode,
): CallAvailability = when {
    // Checked before busy, so a missing number takes precedence over the in-flight reason.
    !canStart -> CallAvailability.Unavailable(Strings.enter_number_first)
    // While busy, the reason shown is the checking text, not the launcher's answer.
    busy -> CallAvailability.Unavailable(Strings.discovery_checking)
    else -> launcher.availability(mode)
}

@Composable
private fun NumberDisplay(
    number: String,
    matchName: String?,
    onBackspace: () -> Unit,
    onClear: () -> Unit,
) {
    Column(
        modifier = Modifier.widthIn(max = 420.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Same width as the 48.dp DeleteButton on the other side, so the weighted, centered
            // number sits in the middle of the row.
            Spacer(Modifier.width(48.dp))
            Text(
                // Show a localized prompt while no number is entered.
                text = number.ifEmpty { Strings.enter_number },
                style = if (number.isEmpty()) MaterialTheme.typography.titleMedium
                else MaterialTheme.typography.headlineMedium.copy(fontSize = 30.sp),
                color = if (number.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant
                        else MaterialTheme.colorScheme.onSurface,
                modifier = Modifier
                    .weight(1f)
                    // Polite live region; screen readers get the digits spelled out.
                    .semantics {
                        liveRegion = LiveRegionMode.Polite
                        // The spoken form is announced instead of the raw digits, and an empty
                        // field gets its own phrase rather than the visible prompt.
                        contentDescription = if (number.isEmpty()) Strings.no_number_entered
                        else Strings.entered_number.replace("{number}", DialNumber.spoken(number))
                    },
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Disabled on an empty number, so neither tap nor long press fires then.
            DeleteButton(
                enabled = number.isNotEmpty(),
                onBackspace = onBackspace,
                onClear = onClear,
            )
        }
        if (matchName != null) {
            Text(matchName, style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary)
        }
        // A second, visible way to clear, shown only while there is something to clear.
        if (number.isNotEmpty()) {
            TextButton(onClick = onClear) {
                Text(Strings.cancel)
            }
        }
    }
}

/**
 * Delete affordance: tap = delete one digit, long-press = clear the whole number.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun DeleteButton(
    enabled: Boolean,
    onBackspace: () -> Unit,
    onClear: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(48.dp)
            .clip(CircleShape)
            .combinedClickable(
                enabled = enabled,
                onClick = onBackspace,
                onClickLabel = Strings.delete_digit,
                onLongClick = onClear,
                onLongClickLabel = Strings.clear,
                role = Role.Button,
            )
            .semantics {
                // The Box is the only semantics owner here, so the icon below passes a null
                // description.
                contentDescription = Strings.delete_digit
            },
        contentAlignment = Alignment.Center,
    ) {
        SaatvaIcon(
            AppIcon.Back,
            contentDescription = null, // single semantics owner on the Box above
            enabled = enabled,
        )
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun KeyButton(
    key: DialKey,
    size: Dp,
    onPress: () -> Unit,
    /** Optional long-press. Only the `0` key wires this to insert "+"; the other
     *  keys pass null so a long press is a no-op instead of a stray "+". */
    onLongPress: (() -> Unit)?,
) {
    // Each key has its own source, so only the focused key shows a ring.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    // Circular focus ring while the key has keyboard focus.
    val focusRing = if (focused) {
        Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
    } else {
        Modifier
    }
    Surface(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .then(focusRing)
            .combinedClickable(
                // Shared interaction source so the ring can track focus.
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onPress,
                onLongClick = onLongPress,
                onLongClickLabel = if (onLongPress != null) Strings.key_plus else null,
                role = Role.Button,
            )
            // The key is its own semantics owner, so it carries the label and
            // the "+" long-press hint itself.
            .semantics {
                contentDescription = keyLabel(key.symbol)
                // Only the 0 key gets the long-press hint, because only it receives a non-null
                // onLongPress.
                if (onLongPress != null) stateDescription = Strings.long_press_for_plus
            },
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        // clearAndSetSemantics leaves the button-level semantics above in charge;
        // without it TalkBack reads the digit AND separately the letters.
        Column(
            modifier = Modifier.clearAndSetSemantics {},
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(key.symbol.toString(), style = MaterialTheme.typography.headlineSmall)
            if (key.letters.isNotEmpty()) {
                Text(key.letters, style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}

/**
 * Shared call-mode buttons.
 *
 * Unavailable options stay visible in place and clickable: tapping one shows the
 * reason in text beneath the row (or hands it to [onUnavailable]), which works
 * the same on Android and desktop.
 */
@Composable
fun CallOptionButtons(
    options: List<Pair<CallMode, CallAvailability>>,
    onCall: (CallMode) -> Unit,
    /** Receives the reason when set; otherwise it is shown locally beneath the row. */
    onUnavailable: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Reason of the last tapped unavailable option, shown beneath the row.
    var noticeText by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = modifier.widthIn(max = 420.dp).fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            options.forEach { (mode, availability) ->
                val enabled = availability is CallAvailability.Available
                // Null for Available, and for any availability that is not Unavailable.
                val reason = (availability as? CallAvailability.Unavailable)?.reason
                // The state description is either the reason or the "available" text, so screen
                // readers hear why an option is disabled without tapping it.
                Surface(
                    // The availability is also exposed as the button's state description.
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 72.dp)
                        .semantics { role = Role.Button; stateDescription = reason ?: Strings.available },
                    onClick = {
                        when {
                            enabled -> onCall(mode)
                            // With onUnavailable set, the local notice is never written. An option
                            // with no reason does nothing on tap.
                            reason != null -> onUnavailable?.invoke(reason)
                                ?: run { noticeText = reason }
                        }
                    },
                    shape = RoundedCornerShape(16.dp),
                    color = if (enabled) MaterialTheme.colorScheme.primaryContainer
                    else MaterialTheme.colorScheme.surfaceContainerHigh,
                ) {
                    // The icon differentiates the call type.
                    Column(
                        modifier = Modifier.padding(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        SaatvaIcon(
                            callModeIcon(mode),
                            contentDescription = null,
                            enabled = enabled,
                            size = 28.dp,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            callModeLabel(mode),
                            style = MaterialTheme.typography.labelLarge,
                            textAlign = TextAlign.Center,
                            maxLines = 2,
                        )
                        // Every non-available option shows the same short label; the specific
                        // reason appears only after a tap or through the state description.
                        if (!enabled) {
                            Text(
                                Strings.not_available_yet,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }

        // Textual rendering of the availability reason — localized and the same
        // plain text on every platform; a live region announces it as it appears.
        val notice = noticeText
        // Stays shown until a later unavailable tap replaces the text.
        if (notice != null) {
            Text(
                notice,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 8.dp)
                    .semantics { liveRegion = LiveRegionMode.Polite },
            )
        }
    }
}
