package com.daldato.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Renders a target that bears one or more [UiAction]s. The host shell decides how the actions
 * are offered; a screen never picks the surface itself.
 */
fun interface ActionPresenter {
    /**
     * The primary click is passed separately from actions, so the list may be empty.
     */
    @Composable
    fun ActionHost(
        actions: List<UiAction>,
        onClick: () -> Unit,
        modifier: Modifier,
        content: @Composable () -> Unit,
    )
}
