package com.daldato.ui.localization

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
