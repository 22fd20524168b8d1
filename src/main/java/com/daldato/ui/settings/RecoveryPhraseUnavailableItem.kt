/*
 * Lazy-list item for the recovery phrase that hands the lock icon, its label, the
 * unavailable-reason string and the callback to UnavailableRow, and also passes a purpose
 * explanation.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

private class RecoveryPhraseUnavailableItem(private val onUnavailable: (String) -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable override operator fun invoke(item: LazyItemScope) = UnavailableRow(AppIcon.Lock, Strings.recovery_phrase, Strings.recovery_unavailable, onUnavailable, explanation = Strings.recovery_phrase_purpose)
}
