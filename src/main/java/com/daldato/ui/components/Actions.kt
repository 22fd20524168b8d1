package com.daldato.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier

/**
 * The presenter the host shell installs. The default only runs the primary click.
 */
val LocalActionPresenter = staticCompositionLocalOf<ActionPresenter> { PrimaryClickOnlyPresenter }

/**
 * The confirmation presenter the host provides. The default is the inline confirmation.
 */
val LocalDialogPresenter = staticCompositionLocalOf<DialogPresenter> { InlineConfirmPresenter }

/**
 * Attaches [actions] to [content]. UI code declares what a target bears and the host's
 * [LocalActionPresenter] renders it.
 */
@Composable
fun ActionTarget(
    actions: List<UiAction>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Read at each call. The local is static, so providing another presenter recomposes everything
    // under the provider, not only the readers. Without a provider, the default only runs the
    // primary click.
    LocalActionPresenter.current.ActionHost(actions, onClick, modifier, content)
}
