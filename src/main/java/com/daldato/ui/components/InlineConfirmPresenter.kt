package com.daldato.ui.components

import androidx.compose.runtime.Composable

/**
 * Inline variant - the confirmation renders where the [Confirm] call appears in the
 * composition tree, with no platform dialog container involvement.
 */
object InlineConfirmPresenter : DialogPresenter {

    @Composable
    override fun Confirm(
        title: String,
        text: String,
        confirmLabel: String,
        onConfirm: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        // Passes every argument unchanged to ConfirmCard; Content is not overridden, so custom
        // content also renders inline.
        ConfirmCard(
            title = title,
            text = text,
            confirmLabel = confirmLabel,
            onConfirm = onConfirm,
            onDismiss = onDismiss
        )
    }
}
