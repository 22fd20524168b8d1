/*
 * Defines the suspending contract for phone-based onboarding: issue an OTP challenge, verify a
 * code against it into a verified account session, then confirm or renew terms and privacy consent
 * to reach an onboarding state. Failures travel inside Result. Every method with a default body
 * fails with IDENTITY_UNAVAILABLE, so an implementation must supply only issueOtp, verifyOtp and
 * currentVerifiedSession.
 */
package com.daldato.shared.domain

interface IdentityOnboardingBackend {
    /**
     * Unlike the other defaults, this throws OnboardingException instead of returning a failed
     * Result, so callers must catch it.
     */
    fun getIdentityPublicKey(): ByteArray = throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)

    suspend fun issueOtp(request: OtpRequest): Result<OtpChallenge>

    suspend fun verifyOtp(
        challenge: OtpChallenge,
        code: OtpCode,
    ): Result<VerifiedAccountSession>

    suspend fun skipOptionalEmail(): Result<VerifiedAccountSession> = Result.failure(
        OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE),
    )

    /**
     * A success may hold null, which is distinct from a failure.
     */
    suspend fun currentVerifiedSession(): Result<VerifiedAccountSession?>

    suspend fun confirmAndCompleteOnboarding(
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String,
    ): Result<OnboardingState> = Result.failure(
        OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE),
    )

    suspend fun renewOnboardingConsent(
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ): Result<OnboardingState> = Result.failure(
        OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE),
    )
}
