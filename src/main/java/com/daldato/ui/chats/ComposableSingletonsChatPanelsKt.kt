/*
 * Holds fixed composable bodies for chat panels, created once so panels reuse them. Most are
 * labels that show a localized text from Strings inside a RowScope, such as button content.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.ui.localization.Strings

object `ComposableSingletons$ChatPanelsKt` {
  @JvmField
  internal val lambda_1: @Composable
      RowScope.() -> Unit = { Text(Strings.retry) }

  @JvmField
  internal val lambda_2: @Composable
      RowScope.() -> Unit = { Text(Strings.close) }

  @JvmField
  internal val lambda_3: @Composable
      RowScope.() -> Unit = { Text(Strings.cancel) }

  @JvmField
  internal val lambda_4: @Composable
      RowScope.() -> Unit = { Text(Strings.translate) }

  @JvmField
  internal val lambda_5: @Composable () -> Unit = { }

  @JvmField
  internal val lambda_6: @Composable
      RowScope.() -> Unit = { Text(Strings.close) }

  @JvmField
  internal val lambda_7: @Composable
      RowScope.() -> Unit = { Text(Strings.close) }

  @JvmField
  internal val lambda_8: @Composable
      RowScope.() -> Unit = { Text(Strings.cancel) }
}
