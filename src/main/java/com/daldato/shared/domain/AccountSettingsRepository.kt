/*
 * Loads and saves account setup preferences and sets the language, each returning a Result.
 */
package com.daldato.shared.domain

public interface AccountSettingsRepository {
    public suspend fun load(): Result<AccountSetupPreferences>

    public suspend fun save(preferences: AccountSetupPreferences): Result<Unit>

    public suspend fun selectLanguage(language: LanguageCode): Result<Unit>

}
