package com.daldato.ui.chats

import com.daldato.ui.localization.AppLanguage

/**
 * The translation view of one message: the translated text in the
 * [language] it was produced for. [showingTranslation] tells whether the
 * translation is shown instead of the original text.
 */
data class TranslationUi(
    val text: String,
    val language: AppLanguage,
    val showingTranslation: Boolean = true,
)
