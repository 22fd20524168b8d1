package com.daldato.ui.onboarding

import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SetupChoice

/**
 * Call-sites behind the onboarding flow.
 */
class OnboardingBinding(
    val state: suspend () -> Result<OnboardingState>,
    val saveProfile: suspend (displayName: String, language: LanguageCode) -> Result<Unit>,
    val saveSetup: suspend (
        choice: SetupChoice,
        preferences: AccountSetupPreferences?,
        backupEnabled: Boolean,
    ) -> Result<Unit>,
    val accept: suspend (
        document: LegalDocument,
        action: LegalAction,
        authenticated: Boolean,
        applicationVersion: String?,
    ) -> Result<LegalAcceptance>,
    val complete: suspend () -> Result<OnboardingState>,
    /**
     * Full identity confirm.
     *
     * Defaults to an IDENTITY_UNAVAILABLE failure so a binding built without
     * it fails instead of pretending the session is standing.
     */
    val confirmAndComplete: suspend (
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String?,
    ) -> Result<OnboardingState> = {
        _, _, _, _, _, _, _, _ ->
        Result.failure(OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE))
    },
    /**
     * Renews consent on a fresh session.
     *
     * Defaults to an IDENTITY_UNAVAILABLE failure.
     */
    val renewConsent: suspend (
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ) -> Result<OnboardingState> = {
        _, _, _, _, _, _ ->
        Result.failure(OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE))
    },
    val settings: AccountSettingsRepository,
    val currentDevice: DeviceId,
    val legalUrl: suspend (LegalDocumentId) -> Result<String>,
)
