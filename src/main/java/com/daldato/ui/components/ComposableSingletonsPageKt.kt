/*
 * Keeps two shared composable lambdas: an empty row-scoped slot that renders nothing, and an
 * unscoped one that draws the back icon with its localized label.
 */
package com.daldato.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

internal object ComposableSingletonsPageKt {
  // Empty actions slot
  internal val lambda_1: @Composable RowScope.() -> Unit = {}
  internal val lambda_2: @Composable () -> Unit = {
      SaatvaIcon(AppIcon.Back, Strings.back)
    }
}
