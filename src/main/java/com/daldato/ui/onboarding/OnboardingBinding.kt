/*
 * Collects the suspend call-sites the onboarding screens call, each reporting success or failure
 * through a Result, and publishes them to Compose through a composition local that is null until a
 * binding is provided. It also converts between the app's display language and the account
 * language code sent to the backend. The two converters are not exact inverses. Each app language
 * maps to its plain native code. Both the native and `_ENG` codes come back to the same app
 * language, and codes without a branch read back as English.
 */
package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf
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
import com.daldato.ui.localization.AppLanguage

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

/**
 * A screen reading this with no provider above it gets null, so it has to handle a missing binding
 * itself. Because the local is static, providing a different binding recomposes everything below
 * the provider rather than only the readers.
 */
val LocalOnboardingBinding = staticCompositionLocalOf<OnboardingBinding?> { null }

/**
 * The account language the backend learns; every app language routes to its
 * own native member.
 */
fun AppLanguage.toAccountLanguage(): LanguageCode = when (this) {
    // Only the plain native codes are produced here, never an `_ENG` variant. A native code read
    // back through toAppLanguage returns the same language, so TAMIL gives TAM and TAM gives TAMIL
    // again.
    AppLanguage.ENGLISH -> LanguageCode.ENG
    AppLanguage.HINDI -> LanguageCode.HIN
    AppLanguage.BENGALI -> LanguageCode.BEN
    AppLanguage.TELUGU -> LanguageCode.TEL
    AppLanguage.MARATHI -> LanguageCode.MAR
    AppLanguage.TAMIL -> LanguageCode.TAM
    AppLanguage.GUJARATI -> LanguageCode.GUJ
    AppLanguage.URDU -> LanguageCode.URD
    AppLanguage.KANNADA -> LanguageCode.KAN
    AppLanguage.MALAYALAM -> LanguageCode.MAL
    AppLanguage.ODIA -> LanguageCode.ODI
    AppLanguage.PUNJABI -> LanguageCode.PAN
    AppLanguage.ASSAMESE -> LanguageCode.ASM
}

/** [toAccountLanguage]'s inverse; native and `_ENG` members share an app language. */
fun LanguageCode.toAppLanguage(): AppLanguage = when (this) {
    // Reading back is lossy for the mixed codes. HIN_ENG gives HINDI, and converting HINDI again
    // gives HIN, so a profile stored as HIN_ENG would be saved as HIN if it passes through both
    // converters unchanged.
    LanguageCode.HIN, LanguageCode.HIN_ENG -> AppLanguage.HINDI
    LanguageCode.BEN, LanguageCode.BEN_ENG -> AppLanguage.BENGALI
    LanguageCode.TEL, LanguageCode.TEL_ENG -> AppLanguage.TELUGU
    LanguageCode.MAR, LanguageCode.MAR_ENG -> AppLanguage.MARATHI
    LanguageCode.TAM, LanguageCode.TAM_ENG -> AppLanguage.TAMIL
    LanguageCode.GUJ, LanguageCode.GUJ_ENG -> AppLanguage.GUJARATI
    LanguageCode.URD, LanguageCode.URD_ENG -> AppLanguage.URDU
    LanguageCode.KAN, LanguageCode.KAN_ENG -> AppLanguage.KANNADA
    LanguageCode.MAL, LanguageCode.MAL_ENG -> AppLanguage.MALAYALAM
    LanguageCode.ODI, LanguageCode.ODI_ENG -> AppLanguage.ODIA
    LanguageCode.PAN, LanguageCode.PAN_ENG -> AppLanguage.PUNJABI
    // ENG has no branch of its own here. It reaches the fallback below and so still reads back as
    // ENGLISH, as does any other unlisted code.
    LanguageCode.ASM, LanguageCode.ASM_ENG -> AppLanguage.ASSAMESE
    // Everything else falls back to English.
    else -> AppLanguage.ENGLISH
}
