package com.daldato.ui.onboarding

import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.StringTables
import com.daldato.ui.localization.Strings

/**
 * How far [language] is translated. English is the text itself; another language counts as partly
 * translated once its table holds the status labels, and as pending while it shows English.
 */
fun languageStatus(language: AppLanguage): String = when {
    language == AppLanguage.ENGLISH -> Strings.lang_status_complete
    StringTables.lookup(language, "lang_status_partial") != null -> Strings.lang_status_partial
    else -> Strings.lang_status_pending
}
