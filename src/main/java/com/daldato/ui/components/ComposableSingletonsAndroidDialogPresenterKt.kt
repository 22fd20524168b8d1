/*
 * Keeps one shared composable lambda that renders the localized cancel text in a row scope, for
 * reuse as button content.
 */
package com.daldato.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.ui.localization.Strings

internal object ComposableSingletonsAndroidDialogPresenterKt {
  internal val lambda_1: @Composable RowScope.() -> Unit = {
      Text(Strings.cancel)
    }
}
