/*
 * Reads the message-notifications flag from the settings nested inside AccountSetupPreferences,
 * for use alongside NotificationsEnabledSetter.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences

private object NotificationsEnabledGetter : (AccountSetupPreferences) -> Boolean {
    override operator fun invoke(preferences: AccountSetupPreferences) = preferences.settings.notificationsEnabled
}
