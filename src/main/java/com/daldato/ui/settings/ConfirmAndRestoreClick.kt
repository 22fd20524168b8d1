package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupStatus
import com.daldato.ui.localization.Strings

import kotlinx.coroutines.CoroutineScope

/**
 * Confirms the typed code (`BackupClient.confirm`) and then backs up this
 * device. Runs as a status task, so the busy flag and status are handled
 * around it.
 *  - confirm failure shows the failure text and keeps the typed code.
 *  - confirm success clears the shown and typed code, then backs up and
 *    reports the outcome.
 */
@Composable
internal fun ConfirmAndRestoreClick(
    client: BackupClient,
    typed: MutableState<String>,
    code: MutableState<String?>,
    message: MutableState<String>,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    status: MutableState<BackupStatus?>,
): () -> Unit =
    remember(client, typed, code, message, scope, busy, status) {
        {
            // The backup runs only after the confirm succeeds. The shown and typed codes are
            // cleared before backing up, so they stay cleared even if the backup then fails and
            // shows its failure text. A failed confirm changes only the message, so the typed code
            // is kept for another try.
            scope.launchStatusTask(client, busy, status) {
                // Step 1 — confirm the typed code.
                client.confirm(typed.value).fold(
                    onSuccess = {
                        // The code is confirmed: clear the shown and typed code.
                        code.value = null
                        typed.value = ""
                        // Step 2 — back up this device.
                        client.backUpNow().fold(
                            onSuccess = { message.value = Strings.backup_done },
                            onFailure = { message.value = failureText(it) },
                        )
                    },
                    onFailure = { message.value = failureText(it) },
                )
            }
        }
    }
