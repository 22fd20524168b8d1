package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daldato.shared.domain.BackupClient
import com.daldato.ui.localization.Strings

/**
 * Turns backup off (`BackupClient.turnOff`) and shows the turned-off message.
 * The call's result is not inspected.
 */
@Composable
internal fun TurnOffAction(client: BackupClient, message: MutableState<String>): suspend () -> Unit =
    remember(client, message) {
        {
            client.turnOff()
            // This is set without checking turnOff's result; only an exception thrown by the call
            // skips it.
            message.value = Strings.backup_turned_off
        }
    }
