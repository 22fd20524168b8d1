/*
 * Validates one-time-password requests and verifications against an optional onboarding backend
 * and an injected clock. Both operations run inside onboardingResult, so failures come back as
 * Result values instead of being thrown. request checks the inputs, asks the backend for a
 * challenge and then checks that challenge. verify rejects expired challenges, checks that the
 * backend's returned session matches its persisted one, and clears the code in every outcome.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.VerifiedAccountSession
import java.util.concurrent.CancellationException
import kotlinx.datetime.Instant

/**
 * Every expiry check reads now(), so tests can inject a fixed clock.
 */
public class OtpApplicationService(
    private val backend: IdentityOnboardingBackend? = null,
    private val now: () -> Instant
) {
    public suspend fun request(request: OtpRequest): Result<OtpChallenge> = onboardingResult {
        // Any failed require becomes INVALID_INPUT through onboardingResult.
        require(request.identityPublicKey.size == 33)
        require(request.destination.length in 3..254 && request.destination.none { it.isWhitespace() || it.isISOControl() })
        when (request.channel) {
            // Needs a plus sign and a nonzero first digit, then 7 to 15 digits in all; for
            // example, +15551234 passes and 0123 fails.
            OtpChannel.MOBILE -> require(request.destination.matches(Regex("""\+[1-9][0-9]{6,14}""")))
            OtpChannel.EMAIL -> require(request.destination.matches(Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""")))
        }
        val backend = backend ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        // getOrThrow rethrows the backend failure; domain exceptions pass through unchanged, and
        // other exceptions become STORAGE_FAILURE.
        val challenge = backend.issueOtp(request).getOrThrow()
        require(challenge.channel == request.channel)
        require(challenge.id.length in 1..256)
        // The challenge must still be live, and its resend time must not fall after its expiry.
        require(challenge.expiresAt > now() && challenge.resendAfter <= challenge.expiresAt)
        challenge
    }

    /**
     * finally sits outside onboardingResult, so the code is cleared even on cancellation.
     */
    public suspend fun verify(challenge: OtpChallenge, code: OtpCode): Result<VerifiedAccountSession> = try {
        onboardingResult {
            if (challenge.expiresAt <= now()) throw CommunicationsException(CommunicationsFailure.CHALLENGE_EXPIRED)
            val backend = backend ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
            val returned = backend.verifyOtp(challenge, code).getOrThrow()
            val persisted = backend.currentVerifiedSession().getOrThrow()
                ?: throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
            require(
                returned.userId == persisted.userId &&
                    returned.deviceId == persisted.deviceId &&
                    returned.identityPublicKey.contentEquals(persisted.identityPublicKey)
            )
            // Allow up to five minutes of clock skew on the verification time.
            require(
                persisted.otpVerifiedAt.toEpochMilliseconds() <= now().toEpochMilliseconds() + 300_000L &&
                    persisted.expiresAt > now()
            )
            persisted
        }
    } finally {
        code.clear()
    }
}

/**
 * Runs [action] and maps its failures onto onboarding errors: cancellation is rethrown,
 * domain exceptions pass through, invalid input and any other exception are translated.
 */
public suspend fun <T> onboardingResult(action: suspend () -> T): Result<T> = try {
    Result.success(action())
} catch (e: CancellationException) {
    // Rethrown so that coroutine cancellation is not turned into a failed Result.
    throw e
} catch (e: OnboardingException) {
    Result.failure(e)
} catch (e: CommunicationsException) {
    Result.failure(e)
} catch (e: IllegalArgumentException) {
    // Raised by the require checks above.
    Result.failure(OnboardingException(OnboardingFailure.INVALID_INPUT))
} catch (e: Exception) {
    // This catch comes last so the more specific handlers match first; Errors are not caught here.
    Result.failure(OnboardingException(OnboardingFailure.STORAGE_FAILURE))
}
