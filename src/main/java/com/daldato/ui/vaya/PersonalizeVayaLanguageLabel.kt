package com.daldato.ui.vaya

import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings

/** Native name of the chosen language, or the "same as app" label when none is chosen. */
internal object PersonalizeVayaLanguageLabel : (AppLanguage?) -> String {
    override fun invoke(language: AppLanguage?): String = language?.nativeName ?: Strings.vaya_same_as_app
}
