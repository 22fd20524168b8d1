/*
 * Saves a chosen theme mode into the loaded settings and applies it through ThemeController only
 * after the save succeeds; a missing binding, failed load or failed save instead passes one
 * failure message to onUnavailable.
 */
package com.daldato.ui.settings

import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode

suspend fun saveThemeMode(
    binding: OnboardingBinding?,
    mode: ThemeMode,
    onUnavailable: (String) -> Unit,
) {
    val repository = binding?.settings
    val current = repository?.load()?.getOrNull()
    if (repository == null || current == null) {
        onUnavailable(Strings.preferences_save_failed)
        return
    }

    // The theme is stored as the enum constant's name, lowercased.
    val updated = current.copy(
        settings = current.settings.copy(theme = mode.name.lowercase()),
    )
    repository.save(updated)
        .onSuccess { ThemeController.setMode(mode) }
        .onFailure { onUnavailable(Strings.preferences_save_failed) }
}
