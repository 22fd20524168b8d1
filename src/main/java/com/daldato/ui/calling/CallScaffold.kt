package com.daldato.ui.calling

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldato.ui.format.UiFormat
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.CallPalette

// The transcript sheet's size state is read and written through these.
internal fun MutableState<SheetSize>.sheetSize(): SheetSize = value
internal fun MutableState<SheetSize>.setSheetSize(size: SheetSize) { value = size }

private fun CallUiState.header(): CallHeader? = when (this) {
    is CallUiState.Idle -> null
    is CallUiState.Outgoing -> CallHeader(callId, contactName, callType)
    is CallUiState.Incoming -> CallHeader(callId, contactName, callType)
    is CallUiState.Connecting -> CallHeader(callId, contactName, callType)
    is CallUiState.Reconnecting -> CallHeader(callId, contactName, callType)
    is CallUiState.Connected -> CallHeader(callId, contactName, callType)
    is CallUiState.OnHold -> CallHeader(callId, contactName, callType)
    is CallUiState.Declined -> CallHeader(callId, contactName, callType)
    is CallUiState.Ending -> CallHeader(callId, contactName, callType)
    is CallUiState.Ended -> CallHeader(callId, contactName, callType)
    is CallUiState.Missed -> CallHeader(callId, contactName, callType)
    is CallUiState.Failed -> CallHeader(callId, contactName, callType)
}

private fun CallUiState.status(): String = when (this) {
    is CallUiState.Outgoing -> Strings.call_ringing
    is CallUiState.Incoming -> Strings.incoming_call
    is CallUiState.Connecting -> Strings.call_connecting
    is CallUiState.Reconnecting -> Strings.call_reconnecting
    is CallUiState.Connected -> Strings.call_connected
    is CallUiState.OnHold -> Strings.call_on_hold
    is CallUiState.Declined -> Strings.call_declined
    is CallUiState.Ending -> Strings.call_ending
    is CallUiState.Ended -> Strings.call_ended + " · " + UiFormat.duration(duration)
    is CallUiState.Missed -> Strings.missed_call
    is CallUiState.Failed -> errorMessage
    is CallUiState.Idle -> ""
}

/**
 * The full-screen call: who and how far along, the live controls, the post-call row, and the
 * transcript as a side panel on wide screens or a resizable sheet on narrow ones.
 */
@Composable
fun CallScaffold(
    state: CallUiState,
    capabilities: CallCapabilities,
    onAction: (CallAction) -> Unit,
    onBackFromTerminal: () -> Unit,
) {
    val h = state.header() ?: return
    val terminal = state is CallUiState.Declined || state is CallUiState.Ended ||
        state is CallUiState.Missed || state is CallUiState.Failed
    var notice by remember(h.callId) { mutableStateOf<String?>(null) }
    BoxWithConstraints(
        Modifier.fillMaxSize()
            .background(Brush.verticalGradient(listOf(CallPalette.backgroundTop, CallPalette.backgroundBottom))),
    ) {
        val wide = maxWidth >= 840.dp
        val panelMax = maxHeight
        Row(Modifier.fillMaxSize()) {
            Column(
                Modifier.weight(1f).fillMaxHeight().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(h.name, style = MaterialTheme.typography.headlineMedium, color = CallPalette.onDark)
                Text(
                    state.status(),
                    color = CallPalette.onDarkMuted,
                    modifier = Modifier.semantics(properties = if (terminal) TerminalCallContentLiveRegion else LiveRegionSemantics),
                )
                notice?.let { Text(it, color = CallPalette.onDarkMuted, style = MaterialTheme.typography.bodySmall) }
                val renderer = LocalCallVideoRenderer.current
                if (state is CallUiState.Connected && renderer != null && renderer.hasVideo(true)) {
                    renderer.Render(true, Modifier.weight(1f).fillMaxWidth().semantics(properties = VideoTileSemantics))
                } else {
                    Spacer(Modifier.weight(1f))
                }
                if (state is CallUiState.Connected && renderer != null && renderer.hasVideo(false)) {
                    renderer.Render(false, Modifier.size(120.dp, 160.dp))
                }
                when {
                    state is CallUiState.Incoming -> Row(
                        Modifier.semantics(properties = IncomingCallClearAndSetSemantics),
                        horizontalArrangement = Arrangement.spacedBy(32.dp),
                    ) {
                        RoundControl(AppIcon.CallEnd, Strings.decline, CallPalette.endCall) { onAction(CallAction.Decline(h.callId)) }
                        RoundControl(AppIcon.Call, Strings.accept, CallPalette.accent) { onAction(CallAction.Accept(h.callId)) }
                    }
                    terminal -> Row(
                        Modifier.semantics(properties = PostCallRowSemantics),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        OutlinedButton(onClick = onBackFromTerminal) { Text(Strings.back, color = CallPalette.onDark) }
                        if (state !is CallUiState.Failed || state.isRetryable) {
                            Button(onClick = { onAction(if (state is CallUiState.Failed) CallAction.Retry(h.callId) else CallAction.CallBack(h.callId)) }) {
                                Text(if (state is CallUiState.Failed) Strings.retry else Strings.call_back)
                            }
                        }
                        val saved = (state as? CallUiState.Ended)?.transcriptSavedTo != null
                        if (saved) {
                            Text(Strings.transcript_saved_to_me, color = CallPalette.onDarkMuted)
                        } else if (capabilities.features.transcript) {
                            TextButton(onClick = { onAction(CallAction.ShareToChat(h.callId)) }) {
                                Text(Strings.transcript_save_to_me, color = CallPalette.onDark)
                            }
                        }
                    }
                    else -> {
                        AnimatedVisibility(true) {
                            ControlRowContent(liveControls(h, capabilities, onAction), { notice = it })(this)
                        }
                        Spacer(Modifier.size(16.dp))
                        RoundControl(AppIcon.CallEnd, Strings.end_call, CallPalette.endCall) { onAction(CallAction.End(h.callId)) }
                    }
                }
            }
            AnimatedVisibility(wide && capabilities.isTranscriptOpen) {
                ActiveCallBoxContent(capabilities, onAction, h)(this)
            }
        }
        AnimatedVisibility(!wide && capabilities.isTranscriptOpen, Modifier.align(Alignment.BottomCenter)) {
            ResizableTranscriptSheetContent(capabilities, panelMax, onAction, h)(this)
        }
    }
}

private fun liveControls(h: CallHeader, capabilities: CallCapabilities, onAction: (CallAction) -> Unit): List<ControlSpec> =
    listOfNotNull(
        ControlSpec(
            if (capabilities.isMuted) AppIcon.MicOff else AppIcon.Mic,
            if (capabilities.isMuted) Strings.unmute else Strings.mute,
            capabilities.isMuted, capabilities.features.microphoneControl, Strings.call_control_waiting,
            { onAction(CallAction.ToggleMute(h.callId, !capabilities.isMuted)) },
        ),
        if (!capabilities.features.camera) null else ControlSpec(
            if (capabilities.isVideoEnabled) AppIcon.Video else AppIcon.VideoOff,
            if (capabilities.isVideoEnabled) Strings.camera_off_action else Strings.camera_on_action,
            capabilities.isVideoEnabled, true, Strings.camera_unavailable,
            { onAction(CallAction.ToggleVideo(h.callId, !capabilities.isVideoEnabled)) },
        ),
        ControlSpec(
            AppIcon.Transcript, Strings.transcript, capabilities.isTranscriptOpen,
            capabilities.features.transcript, Strings.call_control_waiting,
            { onAction(CallAction.ToggleTranscript(h.callId, !capabilities.isTranscriptOpen)) },
            Strings.transcript_sublabel,
        ),
    )

/** One labelled round button of the call screen. */
@Composable
private fun RoundControl(icon: AppIcon, label: String, fill: Color, active: Boolean = false, onClick: () -> Unit) {
    Column(
        Modifier.clickable(role = Role.Button, onClick = onClick).clearAndSetSemantics { contentDescription = label },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SaatvaIcon(
            icon, null,
            Modifier.background(fill, CircleShape).padding(16.dp),
            tint = if (active) CallPalette.onControlActive else CallPalette.onDark,
        )
        Text(label, color = CallPalette.onDarkMuted, style = MaterialTheme.typography.labelSmall)
    }
}

/** The in-call controls; one not supported yet reports its reason instead of acting. */
@Composable
internal fun ControlRow(extra: List<ControlSpec>, onUnsupported: (String) -> Unit, scrollable: Boolean) {
    Row(
        (if (scrollable) Modifier.horizontalScroll(rememberScrollState()) else Modifier),
        horizontalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        extra.forEach { spec ->
            RoundControl(
                spec.icon, spec.sublabel?.let { "${spec.label} · $it" } ?: spec.label,
                if (spec.active) CallPalette.controlActive else CallPalette.control, spec.active,
            ) { if (spec.supported) spec.onClick() else onUnsupported(spec.unavailableReason) }
        }
    }
}

/** The transcript's consent card, its lines, or why there are none. */
@Composable
private fun TranscriptBody(state: TranscriptState, onRespond: (Boolean?) -> Unit, modifier: Modifier) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        when (state) {
            is TranscriptState.Inactive -> Text(Strings.transcript_not_started, color = CallPalette.onDarkMuted)
            is TranscriptState.Loading -> Text(Strings.call_connecting, color = CallPalette.onDarkMuted)
            is TranscriptState.Failed -> Text(state.reason, color = CallPalette.onDarkMuted)
            is TranscriptState.Consent -> if (state.askedByPeer) {
                Text(Strings.transcript_asked_by_peer, color = CallPalette.onDark)
                Text(Strings.transcript_consent_note, color = CallPalette.onDarkMuted, style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { onRespond(true) }) { Text(Strings.transcript_agree) }
                    OutlinedButton(onClick = { onRespond(false) }) { Text(Strings.transcript_decline, color = CallPalette.onDark) }
                }
            } else {
                Text(Strings.transcript_asked_by_me, color = CallPalette.onDarkMuted)
            }
            is TranscriptState.Active -> {
                if (state.segments.isEmpty()) Text(Strings.transcript_empty, color = CallPalette.onDarkMuted)
                LazyColumn(Modifier.weight(1f, fill = false)) {
                    items(state.segments, key = { it.id }) {
                        TranscriptSegmentItem(it, CallPalette.onDark, CallPalette.onDarkMuted)
                    }
                }
                // A null answer stops the transcript.
                if (state.isLive) TextButton(onClick = { onRespond(null) }) { Text(Strings.transcript_stop, color = CallPalette.onDark) }
            }
        }
    }
}

@Composable
internal fun TranscriptSegmentItem(segment: TranscriptSegmentUi, textColor: Color, mutedColor: Color) {
    Column(Modifier.padding(vertical = 4.dp).semantics(properties = TranscriptSegmentItemSemantics)) {
        Text(
            "${segment.speakerName ?: Strings.unknown_speaker} · ${UiFormat.duration(segment.startMs)}",
            color = mutedColor, style = MaterialTheme.typography.labelSmall,
        )
        Text(segment.text, color = textColor)
    }
}

/** The transcript as a side panel beside the call. */
@Composable
internal fun TranscriptPanel(state: TranscriptState, onToggle: () -> Unit, modifier: Modifier, onRespond: (Boolean?) -> Unit) {
    Column(modifier.background(CallPalette.panel, RoundedCornerShape(16.dp)).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                Strings.live_transcript, color = CallPalette.onDark, style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f).semantics(properties = TranscriptPanelHeading),
            )
            IconButton(onClick = onToggle) { SaatvaIcon(AppIcon.Close, Strings.minimize, tint = CallPalette.onDark) }
        }
        TranscriptBody(state, onRespond, Modifier.weight(1f))
    }
}

/** The transcript as a bottom sheet that switches between half and full height. */
@Composable
internal fun ResizableTranscriptSheet(state: TranscriptState, panelMax: Dp, onToggle: () -> Unit, onRespond: (Boolean?) -> Unit) {
    val size = remember { mutableStateOf(SheetSize.HALF) }
    Column(
        Modifier.fillMaxWidth().heightIn(max = if (size.sheetSize() == SheetSize.HALF) panelMax / 2 else panelMax)
            .background(CallPalette.backgroundBottom, RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)).padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                Strings.live_transcript, color = CallPalette.onDark, style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f).semantics(properties = ResizableTranscriptSheetHeading),
            )
            IconButton(onClick = remember(size) { ResizableTranscriptSheetToggle(size) }) { ResizableTranscriptSheetIcon(size)() }
            IconButton(onClick = onToggle) { SaatvaIcon(AppIcon.Close, Strings.minimize, tint = CallPalette.onDark) }
        }
        TranscriptBody(state, onRespond, Modifier.weight(1f, fill = false))
    }
}
