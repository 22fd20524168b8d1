package com.daldato.ui.onboarding

/** The account switcher's data source + action: savedAccounts() returns the saved Google accounts;
 *  switchTo(slot) switches to the account in the given slot, or to a new one for null. */
interface AccountSwitchUi {
    fun savedAccounts(): List<SavedGoogleAccount>
    /**
     * Returns nothing and does not suspend, so callers get no switch result.
     */
    fun switchTo(slot: String?)
}
