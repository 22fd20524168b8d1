package com.daldato.ui.components

import androidx.compose.runtime.Composable

interface DialogPresenter {

    /**
     * Asks the user to confirm an action.
     *
     * @param onConfirm Called when the user confirms.
     * @param onDismiss Called when the user declines or dismisses.
     */
    @Composable
    fun Confirm(
        title: String,
        text: String,
        confirmLabel: String,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    )

    /**
     * Shows custom dialog content.
     *
     * The default implementation renders [content] directly and ignores [title] and [onDismiss].
     */
    @Composable
    fun Content(
        title: String,
        onDismiss: () -> Unit,
        content: @Composable () -> Unit,
    ) {
        // The default draws content in place with no container, so onDismiss is never invoked
        // here; overriders must supply dismissal.
        content()
    }
}
