/*
 * Keeps two fixed row-scoped text labels, one showing the dial message and one showing clear, each
 * built once and reused.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.daldato.ui.localization.Strings

object `ComposableSingletons$DialPadKt` {
    internal val lambda_1: @Composable RowScope.() -> Unit = { Text(Strings.dial_message) }
    internal val lambda_2: @Composable RowScope.() -> Unit = { Text(Strings.clear) }
}
