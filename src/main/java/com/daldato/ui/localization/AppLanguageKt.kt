@file:JvmName("AppLanguageKt")

package com.daldato.ui.localization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/** The active app language; defaults to English when nothing is provided. */
val LocalAppLanguage: ProvidableCompositionLocal<AppLanguage> = staticCompositionLocalOf { AppLanguage.ENGLISH }

/**
 * Provides [language] to [content] and sets the layout direction (RTL for Urdu) to match, so both text
 * and directional layouts follow the selected language.
 */
@Composable
fun ProvideAppLanguage(language: AppLanguage, content: @Composable () -> Unit) {
    // Language and layout direction are set in one call, so content never sees one without the
    // other. A static local recomposes all of its content when the language changes.
    CompositionLocalProvider(
        LocalAppLanguage provides language,
        LocalLayoutDirection provides if (language.isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr,
        content = content,
    )
}
