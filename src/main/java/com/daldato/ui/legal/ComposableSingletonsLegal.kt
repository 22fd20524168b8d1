/*
 * Holds three reusable button-label lambdas, each drawing one localized string from Strings as
 * Text inside a button row.
 */
package com.daldato.ui.legal

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daldato.ui.localization.Strings

val closeButtonText: @Composable RowScope.() -> Unit = {
	Text(Strings.close)
}
val termsButtonText: @Composable RowScope.() -> Unit = {
	Text(Strings.terms_and_conditions)
}
val privacyButtonText: @Composable RowScope.() -> Unit = {
	Text(Strings.privacy_policy)
}
