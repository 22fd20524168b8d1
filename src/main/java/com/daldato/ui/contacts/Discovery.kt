/*
 * Pushes the device's contact-discovery preference into stored account settings: the reconciler
 * reads the onboarding binding and the sync from composition locals, then runs the suspend
 * reconcile in an effect. Both locals default to null, which turns reconciliation into a no-op.
 */
package com.daldato.ui.contacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.onboarding.LocalOnboardingBinding

val LocalDiscoveryPreferenceSync: ProvidableCompositionLocal<DiscoveryPreferenceSync?> =
    staticCompositionLocalOf<DiscoveryPreferenceSync?> { null }
val LocalOpenConversation: ProvidableCompositionLocal<((ConversationId) -> Unit)?> =
    staticCompositionLocalOf<((ConversationId) -> Unit)?> { null }

@Composable
fun DiscoveryPreferenceReconciler() {
    val binding = LocalOnboardingBinding.current
    val sync = LocalDiscoveryPreferenceSync.current
    // Keyed on both values, so the effect is cancelled and rerun whenever either local is provided
    // or replaced.
    LaunchedEffect(binding, sync) {
        reconcileDiscoveryPreference(binding?.settings, sync)
    }
}

/** Copies the device's discovery preference into the stored account settings when they differ. */
suspend fun reconcileDiscoveryPreference(
    settings: AccountSettingsRepository?,
    sync: DiscoveryPreferenceSync?,
): Boolean? {
    if (sync == null) return null
    val local = sync.current() ?: return null
    // With no settings store, the device value is still returned but not persisted.
    if (settings == null) return local
    val loaded = settings.load().getOrNull()
    // A failed load yields null and skips the save, yet the device value is still returned.
    if (loaded != null && loaded.settings.contactDiscoveryEnabled != local) {
        settings.save(loaded.copy(settings = loaded.settings.copy(contactDiscoveryEnabled = local)))
    }
    return local
}
