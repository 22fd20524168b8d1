/*
 * Reads the call-notifications flag from the settings nested inside AccountSetupPreferences, for
 * use alongside CallNotificationsEnabledSetter.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences

private object CallNotificationsEnabledGetter : (AccountSetupPreferences) -> Boolean {
    override operator fun invoke(preferences: AccountSetupPreferences) = preferences.settings.callNotificationsEnabled
}
