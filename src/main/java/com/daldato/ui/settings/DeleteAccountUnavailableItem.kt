/*
 * Renders the delete-account settings entry through UnavailableRow with the block icon, the
 * account-unavailable string and danger set, passing onUnavailable straight through.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

internal class DeleteAccountUnavailableItem(
    private val onUnavailable: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        UnavailableRow(AppIcon.Block, Strings.settings_delete_account, Strings.account_unavailable, onUnavailable, danger = true)
    }
}
