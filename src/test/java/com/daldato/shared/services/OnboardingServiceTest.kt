/*
 * Walks OnboardingService from the basic-identity stage through setup and legal consent to
 * completion. It then builds a second service over the same install to show that every step was
 * stored. A second test accepts the same document revision twice. The documents come from
 * AlphaLegalDocuments, and each is accepted or acknowledged depending on whether it requires
 * explicit acceptance.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.SetupChoice
import com.daldato.shared.domain.UserSettings
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingServiceTest {
    @Test
    fun stepsAndLegalConsentAreSavedAndReloaded() = runBlocking {
        val install = TestInstall()
        val services = install.services
        val onboarding = services.onboarding(AlphaLegalDocuments, install.identity)
        assertEquals(OnboardingStage.BASIC_IDENTITY, onboarding.state().getOrThrow().stage)
        // The display name is given with spaces around it; the last check reads it back trimmed
        // from the account settings table.
        onboarding.saveBasicIdentity(" Asha ", LanguageCode.HIN).getOrThrow()
        val custom = AccountSetupPreferences(UserSettings(language = LanguageCode.HIN, theme = "dark"), readReceipts = true)
        onboarding.saveSetup(SetupChoice.CUSTOM, custom, true).getOrThrow()
        val before = onboarding.state().getOrThrow()
        // Setup alone leaves the stage at SETUP_AND_AGREEMENT, and onboarding is not legally
        // complete until every document is answered.
        assertEquals(OnboardingStage.SETUP_AND_AGREEMENT to false, before.stage to before.legallyComplete)
        before.documents.forEach {
            val document = checkNotNull(it.document)
            // Documents needing explicit acceptance get ACCEPT and the others ACKNOWLEDGE; each
            // records "1.0" as its application version, which the reload checks.
            val action = if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE
            onboarding.accept(document.id, document.version, document.revision, document.locale, action, true, "1.0").getOrThrow()
        }
        onboarding.complete().getOrThrow()
        // A new service over the same database reads every step back.
        val reloaded = services.onboarding(AlphaLegalDocuments, install.identity)
        val after = reloaded.state().getOrThrow()
        assertEquals(OnboardingStage.COMPLETE to true, after.stage to after.legallyComplete)
        assertTrue(after.documents.all { it.status == LegalStatus.ACCEPTED_CURRENT && it.latestAcceptance?.applicationVersion == "1.0" })
        // The custom preferences saved during setup read back equal through the new service's
        // settings.
        assertEquals(custom, reloaded.settings.load().getOrThrow())
        assertEquals("Asha", install.database.saatvaDatabaseQueries.selectAccountSettings(install.user.value).executeAsOne().display_name)
    }

    @Test
    fun acceptingARevisionAgainReturnsTheNewRecord() = runBlocking {
        val install = TestInstall()
        val onboarding = install.services.onboarding(AlphaLegalDocuments, install.identity)
        val document = checkNotNull(onboarding.state().getOrThrow().documents.first().document)
        val action = if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE
        onboarding.accept(document.id, document.version, document.revision, document.locale, action, true, "1.0").getOrThrow()
        // The clock moves one second, so the second acceptance is made at a later time than the
        // first.
        install.clock += 1_000
        val again = onboarding.accept(document.id, document.version, document.revision, document.locale, action, true, "1.1").getOrThrow()
        // The second call returns the new record, carrying "1.1", not the earlier stored one.
        assertEquals("1.1", again.applicationVersion)
    }
}
