package com.daldato.shared.services

import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.LanguageCode

internal class SettingsRepository(
    private val service: OnboardingService,
) : AccountSettingsRepository {
    /**
     * Every operation here acts only on the current principal's user id.
     */
    override suspend fun load(): Result<AccountSetupPreferences> = onboardingResult {
        service.loadSettings(service.principal().userId)
    }

    override suspend fun save(preferences: AccountSetupPreferences): Result<Unit> = onboardingResult {
        service.saveSettings(service.principal().userId, preferences)
    }

    override suspend fun selectLanguage(language: LanguageCode): Result<Unit> = onboardingResult {
        // Stored by LanguageCode ordinal, the same encoding the identity save uses, so the enum
        // order must stay stable.
        service.q.saveAccountLanguage(language.ordinal.toLong(), service.principal().userId.value)
    }
}
