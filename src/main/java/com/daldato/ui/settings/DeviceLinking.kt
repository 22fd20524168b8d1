/*
 * Renders a Compose settings panel that walks a user through linking another device by calling a
 * DeviceLinkingUi service. The panel keeps its own mutable state holders, recreated whenever the
 * service instance changes. An effect reloads that state each time the service's changes flow
 * emits. Each button handler calls the service and then re-reads state, so the step on screen
 * follows the service's answers. A busy flag locks the buttons while a call runs, and a failed
 * flag adds an error line under whichever step is showing.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.DeviceId
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.launch

/**
 * A static composition local that defaults to null, so every reader must cope with no provider.
 */
val LocalDeviceLinking: ProvidableCompositionLocal<DeviceLinkingUi?> = staticCompositionLocalOf { null }

/**
 * Copies the awaiting list, the request flag and the approved code from the service into the given
 * holders. It never reloads candidates, so callers that need a fresh candidate list load it
 * themselves.
 */
private fun refreshDeviceLinking(
    ui: DeviceLinkingUi,
    awaiting: MutableState<List<DeviceId>>,
    request: MutableState<Boolean>,
    approvedCode: MutableState<String?>,
) {
    awaiting.value = ui.awaitingCode()
    request.value = ui.hasRequest()
    approvedCode.value = ui.approvedCode()
}

/**
 * Settings → "Link a new device".
 *
 * The step shown depends on the current linking state:
 *  - an approved code to show,
 *  - an incoming request to approve or decline,
 *  - an invited device awaiting its 6-digit code → Confirm,
 *  - otherwise the list of candidate devices to invite.
 */
@Composable
internal fun DeviceLinkingContent(service: DeviceLinkingUi) {
    // The flow's value is only used as an effect key. Starting at 0L gives the first composition a
    // key before anything is emitted.
    val changes by service.changes.collectAsState(0L)
    val scope = rememberCoroutineScope()

    // Null means no candidate list is loaded, either before the first load or when
    // service.candidates() yields null. The panel then shows the secondary-device text instead of
    // a list.
    val candidates = remember(service) { mutableStateOf<List<DeviceId>?>(null) }
    val awaiting = remember(service) { mutableStateOf<List<DeviceId>>(emptyList()) }
    val request = remember(service) { mutableStateOf(false) }
    val approvedCode = remember(service) { mutableStateOf<String?>(null) }
    // Becomes true after a successful invite and swaps the candidate list for a wait message. A
    // confirm resets it to false.
    val invited = remember(service) { mutableStateOf(false) }
    val typed = remember(service) { mutableStateOf("") }
    // True while a launched service call is in flight. It disables the action buttons to block
    // repeated submits.
    val busy = remember(service) { mutableStateOf(false) }
    val failed = remember(service) { mutableStateOf(false) }

    // Runs on first composition and again for each new changes value. A new key cancels the run
    // still in progress and starts over.
    LaunchedEffect(service, changes) {
        candidates.value = service.candidates()
        refreshDeviceLinking(service, awaiting, request, approvedCode)
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(Strings.link_new_device, style = MaterialTheme.typography.titleMedium)
        Text(Strings.device_link_intro, style = MaterialTheme.typography.bodyMedium)

        // Branches are tested top to bottom. For example, if an approved code and a request both
        // exist, only the code is shown.
        when {
            approvedCode.value != null -> {
                Text(
                    Strings.device_link_show_code.replace("{code}", approvedCode.value ?: ""),
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            request.value -> {
                Text(Strings.device_link_request_title, style = MaterialTheme.typography.titleSmall)
                Text(Strings.device_link_request_body, style = MaterialTheme.typography.bodyMedium)
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Button(
                        enabled = !busy.value,
                        onClick = {
                            busy.value = true
                            failed.value = false
                            scope.launch {
                                // A false result from approve becomes the failure message. The
                                // refresh then moves the panel to the next step.
                                failed.value = !service.approve()
                                busy.value = false
                                refreshDeviceLinking(service, awaiting, request, approvedCode)
                            }
                        },
                    ) { Text(Strings.device_link_approve) }
                    // Decline is called straight from the click with no coroutine and no busy
                    // flag. The refresh follows at once.
                    OutlinedButton(
                        enabled = !busy.value,
                        onClick = {
                            service.decline()
                            refreshDeviceLinking(service, awaiting, request, approvedCode)
                        },
                    ) { Text(Strings.device_link_decline) }
                }
            }
            awaiting.value.isNotEmpty() -> {
                // Only the first awaiting device is offered. It is captured at composition, so the
                // click confirms the device that was shown.
                val target = awaiting.value.first()
                Text(Strings.device_link_enter_code, style = MaterialTheme.typography.bodyMedium)
                OutlinedTextField(
                    value = typed.value,
                    onValueChange = {
                        typed.value = it.filter { c -> c.isDigit() }.take(6)
                        failed.value = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(Strings.device_link_code) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                // Stays disabled until exactly six digits are typed and no call is running.
                Button(
                    enabled = !busy.value && typed.value.length == 6,
                    onClick = {
                        busy.value = true
                        failed.value = false
                        scope.launch {
                            failed.value = !service.confirm(target, typed.value)
                            // The field is cleared whether or not confirm succeeded, so a retry
                            // starts from an empty field.
                            typed.value = ""
                            busy.value = false
                            invited.value = false
                            candidates.value = service.candidates()
                            refreshDeviceLinking(service, awaiting, request, approvedCode)
                        }
                    },
                ) { Text(Strings.device_link_confirm) }
            }
            // With an invited device awaiting its code, the earlier branch wins, so the wait
            // message only shows while awaiting is empty.
            candidates.value == null -> {
                Text(Strings.device_link_secondary, style = MaterialTheme.typography.bodyMedium)
            }
            invited.value -> {
                Text(Strings.device_link_wait, style = MaterialTheme.typography.bodyMedium)
            }
            // The earlier null branch guarantees candidates.value is non-null here.
            candidates.value!!.isEmpty() -> {
                Text(Strings.device_link_none, style = MaterialTheme.typography.bodyMedium)
            }
            else -> {
                candidates.value!!.forEach { id ->
                    ListItem(
                        headlineContent = { Text(id.value) },
                        trailingContent = {
                            TextButton(
                                enabled = !busy.value,
                                onClick = {
                                    busy.value = true
                                    failed.value = false
                                    scope.launch {
                                        // Only a true result moves the panel to the wait message.
                                        // A false result keeps the list and sets the failure flag.
                                        invited.value = service.invite(id)
                                        failed.value = !invited.value
                                        busy.value = false
                                    }
                                },
                            ) { Text(Strings.device_link_invite) }
                        },
                    )
                }
            }
        }

        // The message is cleared when the next action starts or when the user edits the code.
        if (failed.value) {
            Text(
                Strings.device_link_failed,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
