/*
 * Selector function that maps an app language to its tag.
 */
package com.daldato.ui.settings

import com.daldato.ui.localization.AppLanguage

private object LanguageTagSelector : Function1<AppLanguage, Any?> {
    override fun invoke(language: AppLanguage) = language.tag
}
