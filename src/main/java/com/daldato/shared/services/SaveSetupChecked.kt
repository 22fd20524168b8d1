package com.daldato.shared.services

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.SetupChoice

internal suspend fun OnboardingService.saveSetupChecked(
    confirmed: Boolean,
    choice: SetupChoice,
    custom: AccountSetupPreferences?,
) {
    if (!confirmed) throw OnboardingException(OnboardingFailure.EXPLICIT_CONFIRMATION_REQUIRED)
    val session = principal()
    val progress = q.selectOnboarding(session.userId.value, session.deviceId.value).executeAsOneOrNull()
    // Setup requires this device's profile step to be complete and a non-blank stored display
    // name. A missing progress row counts as incomplete.
    if (!(progress?.profile_completed_at != null && q.selectAccountSettings(session.userId.value).executeAsOneOrNull()?.display_name?.trim()?.isNotEmpty() == true)) {
        throw OnboardingException(OnboardingFailure.PROFILE_REQUIRED)
    }
    val current = loadSettings(session.userId)
    val selected = if (choice == SetupChoice.RECOMMENDED) {
        // RECOMMENDED must come without custom preferences, and any other choice must supply them.
        require(custom == null)
        AccountSetupPreferences.recommended(current.settings.language)
    } else {
        checkNotNull(custom)
    }
    // Recommended settings reuse the current language, so only custom preferences can fail this
    // check.
    require(selected.settings.language == current.settings.language) {
        "Change language through the account language preference"
    }
    // The settings and the setup mark commit together.
    database.transaction {
        saveSettings(session.userId, selected)
        q.markOnboardingSetup(choice.name, now(), session.userId.value, session.deviceId.value)
    }
}
