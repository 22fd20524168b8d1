/*
 * Serializable account-setup choices: user settings plus privacy options that default to read
 * receipts off, last-seen visibility NOBODY and smart features OFF.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class AccountSetupPreferences(
    val settings: UserSettings,
    val readReceipts: Boolean = false,
    val lastSeenVisibility: LastSeenVisibility = LastSeenVisibility.NOBODY,
    val smartFeatures: CognitiveMode = CognitiveMode.OFF,
) {
    companion object {
        /**
         * Sets only the language and readOrderGroups = false; the other three fields keep their
         * declared defaults.
         */
        fun recommended(language: LanguageCode): AccountSetupPreferences = AccountSetupPreferences(
            settings = UserSettings(language = language, readOrderGroups = false),
        )
    }
}
