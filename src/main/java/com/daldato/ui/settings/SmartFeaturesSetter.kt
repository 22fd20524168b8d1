/*
 * Produces preferences with smartFeatures replaced by the given CognitiveMode in a single copy,
 * because this field sits at the top level.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.CognitiveMode

private object SmartFeaturesSetter : (AccountSetupPreferences, CognitiveMode) -> AccountSetupPreferences {
    override operator fun invoke(prefs: AccountSetupPreferences, value: CognitiveMode) = prefs.copy(smartFeatures = value)
}
