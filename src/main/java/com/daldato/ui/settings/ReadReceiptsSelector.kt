/*
 * Extracts readReceipts from AccountSetupPreferences; the result is null whenever that field is.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences

internal object ReadReceiptsSelector : (AccountSetupPreferences) -> Boolean? {
    override fun invoke(preferences: AccountSetupPreferences): Boolean? = preferences.readReceipts
}
