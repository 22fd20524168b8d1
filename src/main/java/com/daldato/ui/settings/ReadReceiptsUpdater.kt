/*
 * Produces the updated preferences through copy, setting only readReceipts to the given value.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences

internal object ReadReceiptsUpdater : (AccountSetupPreferences, Boolean) -> AccountSetupPreferences {
    override fun invoke(current: AccountSetupPreferences, value: Boolean): AccountSetupPreferences =
        current.copy(readReceipts = value)
}
