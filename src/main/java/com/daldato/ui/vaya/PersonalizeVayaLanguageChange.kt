/*
 * Updates the shared persona's language through a copy; null is accepted and stored, meaning no
 * language is chosen.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

import com.daldato.ui.localization.AppLanguage

internal class PersonalizeVayaLanguageChange(private val state: MutableState<VayaPersona>) :
    (AppLanguage?) -> Unit {
    override fun invoke(language: AppLanguage?) {
        state.value = state.value.copy(language = language)
    }
}
