/*
 * Returns the CognitiveMode stored directly on AccountSetupPreferences, not inside the nested
 * settings that hold the notification flags.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.CognitiveMode

private object SmartFeaturesGetter : (AccountSetupPreferences) -> CognitiveMode { override operator fun invoke(preferences: AccountSetupPreferences) = preferences.smartFeatures }
