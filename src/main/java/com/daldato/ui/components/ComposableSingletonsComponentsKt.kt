/*
 * Keeps four shared composable lambdas: two row-scoped ones render the retry and cancel texts, and
 * two unscoped ones draw the close and search icons.
 */
package com.daldato.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.Strings

internal object ComposableSingletonsComponentsKt {
  internal val lambda_1: @Composable RowScope.() -> Unit = {
      Text(Strings.try_again)
    }
  internal val lambda_2: @Composable () -> Unit = {
      SaatvaIcon(AppIcon.Close, Strings.clear_search)
    }
  /**
   * Passes null as the second argument, where lambda_2 passes a localized string.
   */
  internal val lambda_3: @Composable () -> Unit = {
      SaatvaIcon(AppIcon.Search, null)
    }
  internal val lambda_4: @Composable RowScope.() -> Unit = {
      Text(Strings.cancel)
    }
}
