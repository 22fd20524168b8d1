@file:JvmName("OnboardingBindingKt")

package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

import com.daldato.shared.domain.LanguageCode
import com.daldato.ui.localization.AppLanguage

/**
 * Null unless a provider supplies a binding, so readers must handle its absence. Being static,
 * changing the provided value recomposes the whole subtree beneath it.
 */
val LocalOnboardingBinding = staticCompositionLocalOf<OnboardingBinding?> { null }

/**
 * The account language the backend learns; every app language routes to its
 * own native member.
 */
fun AppLanguage.toAccountLanguage(): LanguageCode = when (this) {
    // No else branch: adding an AppLanguage member fails to compile until it is mapped here.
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
    // Round trips lose the _ENG variant: HIN_ENG gives HINDI, which maps back to HIN.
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
    LanguageCode.ASM, LanguageCode.ASM_ENG -> AppLanguage.ASSAMESE
    // Everything else falls back to English.
    else -> AppLanguage.ENGLISH
}
