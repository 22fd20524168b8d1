/*
 * Renders a smart-features mode selector inside a lazy list item. Its options come from every
 * CognitiveMode entry, and showing and applying the choice are handed to AccountChoicePreferences.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.shared.domain.CognitiveMode
import com.daldato.ui.localization.Strings

/** Selector for the smart features mode, offering every [CognitiveMode]. */
@Composable
internal fun LazyItemScope.CognitiveModeChoice(onUnavailable: (String) -> Unit) {
    // Each mode's title comes from cognitiveModeLabel and its subtitle from cognitiveModeSummary's
    // text; picking one calls setCognitiveModeAndClear with the result callback.
    AccountChoicePreferences(
        label = Strings.smart_features_mode,
        choices = CognitiveMode.entries.toList(),
        labelOf = ::cognitiveModeLabel,
        supportingOf = { mode -> cognitiveModeSummary(mode).text },
        apply = { mode, onResult -> setCognitiveModeAndClear(mode, onResult) },
        onUnavailable = onUnavailable,
    )
}
