/*
 * Builds preferences where only notificationsEnabled changes, by copying the nested settings first
 * and then the outer preferences object.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences

private object NotificationsEnabledSetter : (AccountSetupPreferences, Boolean) -> AccountSetupPreferences {
    override operator fun invoke(prefs: AccountSetupPreferences, enabled: Boolean) = prefs.copy(settings = prefs.settings.copy(notificationsEnabled = enabled))
}
