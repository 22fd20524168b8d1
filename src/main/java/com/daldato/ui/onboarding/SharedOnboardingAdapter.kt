package com.daldato.ui.onboarding

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.services.OnboardingService

/**
 * Builds an [OnboardingBinding] that delegates every step to this [OnboardingService], using the
 * service's settings and the given [deviceId].
 */
fun OnboardingService.uiBinding(deviceId: DeviceId): OnboardingBinding = OnboardingBinding(
  { state() },
  { name, language -> saveBasicIdentity(name, language) },
  { choice, preferences, flag -> saveSetup(choice, preferences, flag) },
  { document, action, flag, text ->
    accept(document.id, document.version, document.revision, document.locale, action, flag, text)
  },
  { complete() },
  { leading, firstVersion, firstRevision, firstLocale, secondVersion, secondRevision, secondLocale, trailing ->
    confirmAndComplete(
      leading, firstVersion, firstRevision, firstLocale, secondVersion, secondRevision, secondLocale, trailing.orEmpty(),
    )
  },
  { firstVersion, firstRevision, firstLocale, secondVersion, secondRevision, secondLocale ->
    renewConsent(firstVersion, firstRevision, firstLocale, secondVersion, secondRevision, secondLocale)
  },
  settings,
  deviceId,
  { id -> publicLegalUrl(id) },
)
