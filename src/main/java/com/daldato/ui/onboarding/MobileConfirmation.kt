/*
 * Holds the app behind a mobile-number confirmation. The gate takes the service from a composition
 * local, asks it for a status once per service instance, and shows a spinner until that answer
 * arrives. It then shows either the wrapped content or a two-step screen: first the user types
 * digits under the default dial code, then they confirm the formatted number. Only a successful
 * confirm call changes the gate's status, which swaps the screen for the content.
 */
package com.daldato.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.launch

/**
 * The mobile-confirmation gate. Drop-in around the rest of the app: it probes
 * [MobileConfirmationService.status] once and either renders [content] or, when the status is
 * REQUIRED, blocks behind the confirmation screen.
 *
 * No provider wired: [content] is rendered immediately.
 */
@Composable
fun MobileConfirmationGate(content: @Composable () -> Unit) {
    val service = LocalMobileConfirmation.current
    if (service == null) {
        content()
        return
    }
    // Both states are keyed on the service, so a different service instance resets them to "not
    // loaded" while the effect below restarts and asks again.
    var status by remember(service) { mutableStateOf<ContactVerificationStatus?>(null) }
    var loaded by remember(service) { mutableStateOf(false) }
    LaunchedEffect(service) {
        status = service.status()
        loaded = true
    }
    when {
        !loaded -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
        // Any status other than REQUIRED renders content. The callback only changes this local
        // status and never asks the service again.
        status == ContactVerificationStatus.REQUIRED ->
            MobileConfirmationScreen(service) { status = ContactVerificationStatus.USER_CONFIRMED }
        else -> content()
    }
}

@Composable
private fun MobileConfirmationScreen(
    service: MobileConfirmationService,
    onConfirmed: () -> Unit,
) {
    // This scope belongs to the screen's composition, so a confirm call still running is cancelled
    // if the screen leaves composition.
    val scope = rememberCoroutineScope()
    val code = DialCodes.default
    var number by remember { mutableStateOf("") }
    var confirming by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf(false) }
    // Recomputed on every recomposition from the current digits, so the continue button follows
    // each keystroke.
    val valid = VerificationInput.isValidMobile(code, number)

    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().widthIn(max = 460.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(Strings.mobile_confirm_title, style = MaterialTheme.typography.headlineSmall)
            Text(Strings.mobile_confirm_sub, style = MaterialTheme.typography.bodyMedium)

            if (!confirming) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("+${code.code}", style = MaterialTheme.typography.bodyLarge)
                    // Input keeps only digits and at most 15 of them, so pasting "+1 (555) 123"
                    // leaves "1555123". Every edit also clears a shown error.
                    OutlinedTextField(
                        value = number,
                        onValueChange = { number = it.filter(Char::isDigit).take(15); error = false },
                        modifier = Modifier.weight(1f),
                        label = { Text(Strings.mobile_confirm_number_label) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true,
                    )
                }
                // Only moves to the question step; nothing is sent to the service until the user
                // answers yes.
                Button(
                    onClick = { confirming = true },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = valid,
                ) { Text(Strings.mobile_confirm_continue) }
            } else {
                // The "{number}" placeholder in the localized question is replaced with the number
                // as formatted for the chosen dial code.
                Text(
                    text = Strings.mobile_confirm_question.replace(
                        "{number}", formatMobileForConfirmation(code, number),
                    ),
                    style = MaterialTheme.typography.titleMedium,
                )
                // The saving flag disables both buttons while the call runs, so it cannot be sent
                // twice or abandoned mid-call. On false the screen stays on this step with an
                // error, and the user can retry or go back.
                Button(
                    onClick = {
                        saving = true
                        error = false
                        scope.launch {
                            val ok = service.confirm(VerificationInput.mobileDestination(code, number))
                            saving = false
                            if (ok) onConfirmed() else error = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                ) { Text(Strings.mobile_confirm_yes) }
                // Going back keeps the typed number for editing.
                OutlinedButton(
                    onClick = { confirming = false },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                ) { Text(Strings.mobile_confirm_no) }
            }

            // Sits outside the step branches, so the message stays visible after going back until
            // the number is edited.
            if (error) {
                Text(Strings.mobile_confirm_failed, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
