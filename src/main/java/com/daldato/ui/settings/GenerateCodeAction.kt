package com.daldato.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.daldato.shared.domain.BackupClient

/**
 * Generates a new access code (`BackupClient.generateCode`). On success the
 * code is kept for display and the typed code is cleared; on failure the
 * failure text is shown.
 */
@Composable
internal fun GenerateCodeAction(
    client: BackupClient,
    code: MutableState<String?>,
    typed: MutableState<String>,
    message: MutableState<String>,
): suspend () -> Unit = remember(client, code, typed, message) {
    {
        // On failure the shown code and the typed text stay as they were.
        client.generateCode().fold(
            onSuccess = {
                code.value = it
                typed.value = ""
            },
            onFailure = { message.value = failureText(it) },
        )
        // This explicit Unit keeps the lambda's result Unit whatever fold returns.
        Unit
    }
}
