/*
 * Renders a settings section that drives a BackupClient: it loads the backup status and offers
 * create, replace, back-up-now and restore actions depending on whether backup is enabled. Every
 * client action goes through run, which allows one action at a time, turns a failure into a note
 * via failureText and refreshes the status afterwards. Creating a backup fetches a code and opens
 * a dialog where the user types it back to confirm it. Restore opens a separate dialog that asks
 * for a code. Both dialogs share typedCode, which is reset each time either dialog opens or
 * closes.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.shared.domain.BackupStatus
import com.daldato.ui.components.LocalDialogPresenter
import com.daldato.ui.format.UiFormat
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * Presents a [BackupFailure] as specific guidance — a wrong code, a
 * missing backup and a non-empty restore target each get their own text.
 */
private fun failureText(error: Throwable): String =
    when ((error as? BackupException)?.failure) {
        // The safe cast yields null for any throwable that is not a BackupException, so such
        // errors fall to the generic text, as does a BackupException with any other failure value.
        BackupFailure.WRONG_CODE -> Strings.backup_wrong_code
        BackupFailure.NO_BACKUP -> Strings.backup_none_found
        BackupFailure.NOT_EMPTY -> Strings.backup_restore_not_empty
        else -> Strings.backup_failed
    }

/**
 * The backup section in Settings: create a backup and show its code,
 * replace or back up again, and restore through a separate confirmed dialog.
 */
@Composable
fun BackupPanel(client: BackupClient) {
    val scope = rememberCoroutineScope()
    // Null before the first load finishes or when the status call fails; in both cases no create
    // or replace controls are shown.
    var status by remember { mutableStateOf<BackupStatus?>(null) }
    // Disables every action button and makes run ignore new requests while an action is in flight.
    var busy by remember { mutableStateOf(false) }
    // A single message line that shows both success text and failure text; each action replaces
    // it.
    var note by remember { mutableStateOf<String?>(null) }

    /** The creation code, held until the user confirms it or dismisses the dialog. */
    var creationCode by remember { mutableStateOf<String?>(null) }
    // Shared by the creation and restore dialogs, so each opening and closing clears it to keep
    // one dialog's entry out of the other.
    var typedCode by remember { mutableStateOf("") }
    var confirmRestore by remember { mutableStateOf(false) }

    // A failed status call becomes null rather than an error, which hides the status-dependent
    // controls.
    suspend fun refresh() {
        status = client.status().getOrNull()
    }

    /**
     * Runs [action] one at a time, shows a failure as its note, then clears [busy] and
     * refreshes the status.
     */
    fun run(action: suspend () -> Unit) {
        // busy is set synchronously, before the coroutine starts, so a second tap in the same
        // frame is dropped rather than starting a parallel action.
        if (busy) return
        busy = true
        scope.launch {
            try {
                action()
            } catch (failure: CancellationException) {
                // Cancellation, for example when the panel leaves composition and its scope is
                // cancelled, is rethrown so it is not shown as a failure note.
                throw failure
            } catch (failure: Exception) {
                note = failureText(failure)
            } finally {
                busy = false
                // Runs after success and failure alike, so the controls always reflect the status
                // the client reports after the action.
                refresh()
            }
        }
    }

    // Keyed on client, so a different client instance triggers a fresh status load.
    LaunchedEffect(client) { refresh() }

    // Copied to a local because status is a delegated property and cannot be smart-cast inside the
    // when.
    val current = status
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(Strings.backup_explainer, style = MaterialTheme.typography.bodyMedium)

        when {
            current == null -> Unit
            !current.enabled -> {
                Button(
                    enabled = !busy,
                    onClick = {
                        run {
                            // A BackupException from generateCode is handled here; any other
                            // exception propagates to run's handler, and both paths set the note
                            // through failureText.
                            try {
                                val result = client.generateCode()
                                    .getOrElse { throw it }
                                // A non-null code opens the creation dialog below; the entry field
                                // starts empty and any earlier note is cleared.
                                creationCode = result
                                typedCode = ""
                                note = null
                            } catch (failure: BackupException) {
                                note = failureText(failure)
                            }
                        }
                    },
                ) { Text(Strings.backup_create) }
            }
            else -> {
                // lastBackupAt is epoch milliseconds; a null value shows the no-backups text
                // instead of a date.
                val last = current.lastBackupAt?.let {
                    UiFormat.shortDateTime(Instant.fromEpochMilliseconds(it))
                } ?: Strings.no_backups
                Text("${Strings.last_backup}: $last", style = MaterialTheme.typography.bodySmall)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Replacing takes two steps: turn off here, then create a new backup.
                    Button(
                        enabled = !busy,
                        onClick = {
                            run {
                                // After run refreshes, a status that reports backup disabled
                                // switches this branch back to the create button.
                                client.turnOff().getOrElse { throw it }
                                note = null
                            }
                        },
                    ) { Text(Strings.backup_replace) }
                    OutlinedButton(
                        enabled = !busy,
                        onClick = {
                            run {
                                client.backUpNow().getOrElse { throw it }
                                note = Strings.backup_done
                            }
                        },
                    ) { Text(Strings.backup_backup_now) }
                }
            }
        }

        // Available whatever the status is, including while it is null or failed to load.
        TextButton(enabled = !busy, onClick = { confirmRestore = true; typedCode = "" }) {
            Text(Strings.backup_restore)
        }

        // Shown for the whole duration of any action started through run.
        if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        note?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    // The dialog stays open as long as creationCode is non-null; dismissing it discards the code.
    creationCode?.let { code ->
        LocalDialogPresenter.current.Content(
            title = Strings.backup_code_title,
            onDismiss = { creationCode = null; typedCode = "" },
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(Strings.backup_code_body)
                // Lets the user select and copy the code.
                SelectionContainer { Text(code) }
                OutlinedTextField(
                    value = typedCode,
                    onValueChange = { typedCode = it },
                    label = { Text(Strings.backup_code_confirm_prompt) },
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        // Require an entry before the code can be confirmed.
                        enabled = !busy && typedCode.isNotBlank(),
                        onClick = {
                            run {
                                // If confirm fails, the throw skips the clearing lines below. If
                                // backUpNow then fails, the dialog is already closed and the note
                                // shows the failure text instead of the saved text.
                                client.confirm(typedCode).getOrElse { throw it }
                                // The dialog closes only after confirm succeeds. If it fails,
                                // the dialog stays open with the user's entry kept.
                                creationCode = null
                                typedCode = ""
                                // The confirmed code arms backup; this device is then backed up.
                                client.backUpNow().getOrElse { throw it }
                                note = Strings.backup_saved
                            }
                        },
                    ) { Text(Strings.backup_code_done) }
                    // Cancel is not gated by busy, so it can close the dialog while confirm runs;
                    // the launched action still completes and updates state.
                    TextButton(onClick = { creationCode = null; typedCode = "" }) {
                        Text(Strings.cancel)
                    }
                }
            }
        }
    }

    // Shown while confirmRestore is true; failures keep it open with the typed entry.
    if (confirmRestore) {
        LocalDialogPresenter.current.Content(
            title = Strings.restore_backup,
            onDismiss = { confirmRestore = false; typedCode = "" },
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(Strings.backup_restore_body)
                OutlinedTextField(
                    value = typedCode,
                    onValueChange = { typedCode = it },
                    label = { Text(Strings.backup_code_confirm_prompt) },
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        enabled = !busy && typedCode.isNotBlank(),
                        onClick = {
                            run {
                                // A failure such as a wrong code or a non-empty target throws here
                                // and leaves the dialog open, with the matching text from
                                // failureText in the note.
                                client.restore(typedCode).getOrElse { throw it }
                                confirmRestore = false
                                typedCode = ""
                                note = Strings.backup_restored
                            }
                        },
                    ) { Text(Strings.backup_restore) }
                    // Like the creation dialog's Cancel, this stays enabled during a running
                    // restore and does not stop it.
                    TextButton(onClick = { confirmRestore = false; typedCode = "" }) {
                        Text(Strings.cancel)
                    }
                }
            }
        }
    }
}
