package com.daldato.ui.localization

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import kotlin.text.substringBefore

/**
 * The app's in-app display languages, each with its locale [tag] and [nativeName].
 * English is the fallback for unknown tags. [isRtl] drives layout direction (RTL for Urdu).
 */
enum class AppLanguage(val tag: String, val nativeName: String, val isRtl: Boolean = false) {
    ENGLISH("en", "English"),
    HINDI("hi", "हिन्दी"),
    BENGALI("bn", "বাংলা"),
    TELUGU("te", "తెలుగు"),
    MARATHI("mr", "मराठी"),
    TAMIL("ta", "தமிழ்"),
    GUJARATI("gu", "ગુજરાતી"),
    URDU("ur", "اردو", isRtl = true),
    KANNADA("kn", "ಕನ್ನಡ"),
    MALAYALAM("ml", "മലയാളം"),
    ODIA("or", "ଓଡ଼ିଆ"),
    PUNJABI("pa", "ਪੰਜਾਬੀ"),
    ASSAMESE("as", "অসমীয়া"),
    ;

    companion object {
        /**
         * Resolve a tag (e.g. "hi" or "hi-IN") to a language, ignoring any region suffix;
         * unknown or null tags fall back to English.
         */
        fun fromTag(tag: String?): AppLanguage {
            if (tag.isNullOrBlank()) return ENGLISH
            // Cuts at both '-' and '_', so "hi-IN" and "hi_IN" both resolve to "hi".
            val base = tag.substringBefore('-').substringBefore('_')
            // The match ignores case, so "HI" still finds Hindi. Any code not listed here falls
            // back to English.
            return entries.firstOrNull { it.tag.equals(base, ignoreCase = true) } ?: ENGLISH
        }
    }
}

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
