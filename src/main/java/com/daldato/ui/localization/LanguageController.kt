package com.daldato.ui.localization

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Process-wide holder of the active language.
 * [current] is snapshot state: reading it in composition makes the reader recompose when the
 * language changes.
 */
object LanguageController {
    /**
     * Starts as English until something assigns a language; nothing here reads the device locale.
     */
    var current: AppLanguage by mutableStateOf(AppLanguage.ENGLISH)
}
