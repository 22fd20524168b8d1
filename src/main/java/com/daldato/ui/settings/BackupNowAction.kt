/*
 * Gives the settings screen a suspend callback, kept by remember and keyed on client and message,
 * so recompositions reuse one lambda until either argument changes.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daldato.shared.domain.BackupClient
import com.daldato.ui.localization.Strings

/**
 * Backs up now (`BackupClient.backUpNow`). Surfaces a confirmation or the
 * failure text.
 */
@Composable
internal fun BackupNowAction(client: BackupClient, message: MutableState<String>): suspend () -> Unit =
    remember(client, message) {
        {
            // fold writes exactly one value into message, either the done text or the failure
            // text, and the caller must invoke this suspend lambda from a coroutine.
            client.backUpNow().fold(
                onSuccess = { message.value = Strings.backup_done },
                onFailure = { message.value = failureText(it) },
            )
        }
    }
