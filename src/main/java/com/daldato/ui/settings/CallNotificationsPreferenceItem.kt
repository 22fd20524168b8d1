/*
 * Lazy-list item that binds PersistedPreference to the call-notifications flag, passing the
 * matching getter and setter objects as that field's accessors and forwarding onUnavailable.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.localization.Strings

private class CallNotificationsPreferenceItem(private val onUnavailable: (String) -> Unit) : @Composable LazyItemScope.() -> Unit {
    @Composable override operator fun invoke(item: LazyItemScope) =
        PersistedPreference(Strings.call_notifications, CallNotificationsEnabledGetter, CallNotificationsEnabledSetter, onUnavailable)
}
