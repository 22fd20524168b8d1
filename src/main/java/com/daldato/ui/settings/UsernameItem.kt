/*
 * Always shows the username entry as an unavailable row, with the account icon, username label,
 * account-unavailable message and callback; it never reads a username.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Suppress("LongParameterList", "UnusedPrivateProperty")
private class UsernameItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        UnavailableRow(AppIcon.Account, Strings.profile_username, Strings.account_unavailable, onUnavailable)
    }
}
