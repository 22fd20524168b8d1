/*
 * Supplies the dialog presenter with Material 3 widgets: Confirm shows an alert dialog with
 * confirm and cancel buttons, while Content puts any composable inside a rounded, raised surface
 * in a plain dialog window.
 */
package com.daldato.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.daldato.ui.localization.Strings

/** Confirmations as Material alert dialogs, custom content in a plain dialog surface. */
object AndroidDialogPresenter : DialogPresenter {
    @Composable
    override fun Confirm(
        title: String,
        text: String,
        confirmLabel: String,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        // Tapping outside, pressing back and pressing Cancel all call onDismiss, so callers cannot
        // tell them apart. The confirm button calls only onConfirm; ConfirmDialog passes one that
        // also dismisses.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = onConfirm) { Text(confirmLabel) } },
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    // Stateless cancel label.
                    Text(Strings.cancel)
                }
            },
            title = { Text(title) },
            text = { Text(text) },
        )
    }

    /**
     * The title is never drawn here, so content must show its own heading if it needs one.
     */
    @Composable
    override fun Content(title: String, onDismiss: () -> Unit, content: @Composable () -> Unit) {
        Dialog(onDismissRequest = onDismiss) {
            Surface(shape = MaterialTheme.shapes.extraLarge, tonalElevation = 6.dp) { content() }
        }
    }
}
