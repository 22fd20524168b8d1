/*
 * Sends the user's acceptance of the scheduled terms and privacy versions to the identity backend
 * and builds a completed onboarding state from the reply. The request bytes are created first. The
 * authenticated call, validation and state building all run inside the body.wipe block. The reply
 * must echo the submitted versions before any state is returned.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingConfirmationRequest
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SignInSource

import kotlinx.datetime.Instant
import kotlinx.serialization.encodeToString

internal suspend fun HttpIdentityBackend.confirmAndCompleteOnboarding(
    mobileE164: String,
    legalSchedule: Map<LegalDocumentId, LegalVersion>,
    applicationVersion: String,
): OnboardingState {
    // getValue throws if the schedule lacks either document, so the schedule must contain both
    // TERMS and PRIVACY.
    val termsVersion = legalSchedule.getValue(LegalDocumentId.TERMS)
    val privacyVersion = legalSchedule.getValue(LegalDocumentId.PRIVACY)
    val request = OnboardingConfirmationRequest(
        mobileE164 = mobileE164,
        termsVersion = termsVersion.version,
        termsRevision = termsVersion.revision,
        termsLocale = termsVersion.locale,
        privacyVersion = privacyVersion.version,
        privacyRevision = privacyVersion.revision,
        privacyLocale = privacyVersion.locale,
        applicationVersion = applicationVersion,
    )
    val body = serviceJson.encodeToString(request).encodeToByteArray()
    body.wipe {
        // The DeviceSession reply goes through validate before its consent and contacts are read.
        val device: DeviceSession = authenticatedJsonRequest("/v1/identity/onboarding/confirm", body)
        val validated = validate(device)
        // The server must report exactly the consent versions that were submitted.
        val consent = validated.consent.takeIf {
            // A null consent makes this first comparison false, so a missing consent also throws
            // CONSENT_REQUIRED.
            it?.termsVersion == termsVersion.version &&
                it.termsRevision == termsVersion.revision &&
                it.termsLocale == termsVersion.locale &&
                it.privacyVersion == privacyVersion.version &&
                it.privacyRevision == privacyVersion.revision &&
                it.privacyLocale == privacyVersion.locale
        } ?: throw CommunicationsException(CommunicationsFailure.CONSENT_REQUIRED)
        // This throws IllegalArgumentException, not CommunicationsException, if the mobile status
        // is neither USER_CONFIRMED nor VERIFIED or if SignInSource.verified rejects the contacts
        // and email source.
        require(
            validated.contacts.mobile in setOf(
                ContactVerificationStatus.USER_CONFIRMED,
                ContactVerificationStatus.VERIFIED,
            ) && SignInSource.verified(validated.contacts, validated.emailSource),
        )
        // Every LegalDocumentId entry is marked ACCEPTED_CURRENT, not only terms and privacy, and
        // the acceptance time is the server's acceptedAt read as epoch milliseconds.
        return OnboardingState(
            OnboardingStage.COMPLETE,
            true,
            LegalDocumentId.entries.map { LegalDocumentState(it, null, LegalStatus.ACCEPTED_CURRENT, null, true) },
            Instant.fromEpochMilliseconds(consent.acceptedAt),
            null,
            validated.contacts,
            validated.verifiedEmail,
            true,
        )
    }
}
