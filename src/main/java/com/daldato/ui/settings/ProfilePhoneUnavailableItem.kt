/*
 * Renders the profile phone entry through UnavailableRow with the lock icon and the
 * account-unavailable string, passing onUnavailable straight through; unlike the delete-account
 * row, no danger argument is passed.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

internal class ProfilePhoneUnavailableItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        UnavailableRow(AppIcon.Lock, Strings.profile_phone, Strings.account_unavailable, onUnavailable)
    }
}
