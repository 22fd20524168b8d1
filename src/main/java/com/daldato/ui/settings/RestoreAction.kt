package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daldato.shared.domain.BackupClient
import com.daldato.ui.localization.Strings

/**
 * Restores from the typed access code (`BackupClient.restore`). On success the
 * restore prompt closes, the typed code is cleared and the restored message is
 * shown; on failure the failure text is shown.
 */
@Composable
internal fun RestoreAction(
    client: BackupClient,
    typed: MutableState<String>,
    restoring: MutableState<Boolean>,
    message: MutableState<String>,
): suspend () -> Unit = remember(client, typed, restoring, message) {
    {
        // The typed value is read when the action runs, not when it was remembered. On failure the
        // prompt stays open and the typed code is kept for a retry.
        client.restore(typed.value).fold(
            onSuccess = {
                restoring.value = false
                typed.value = ""
                message.value = Strings.backup_restored
            },
            onFailure = {
                message.value = failureText(it)
            },
        )
    }
}
