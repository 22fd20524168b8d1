/*
 * Adapts the onboarding verification flow to the shared OTP service. sendCode builds a request
 * from the channel, the destination and the identity public key, and on success stores the
 * returned challenge with its destination under that channel. verifyCode depends on an earlier
 * successful sendCode for the same channel and destination: it checks expiry locally, wraps the
 * typed characters in an OtpCode, and removes the stored challenge only after the service accepts
 * the code. Both calls run under one mutex, which serialises access to the challenge map and to
 * lastFailure. Every failure records the domain failure in lastFailure and returns a coarser UI
 * error.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.VerificationFailure
import com.daldato.shared.domain.verificationFailure
import com.daldato.shared.services.OtpApplicationService
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

/**
 * [VerificationService] backed by [OtpApplicationService]. Challenges are kept in memory per
 * channel; the typed `OtpCode` is cleared after the service attempts verification. Failures are
 * mapped to fixed [VerificationError] categories.
 */
class SharedVerificationAdapter(
    private val otp: OtpApplicationService,
    private val identityPublicKey: ByteArray
) : VerificationService {
    override val isAvailable = true
    var lastFailure: VerificationFailure? = null
        private set

    /**
     * Holds one entry per channel, so a new sendCode on a channel replaces the earlier challenge
     * and destination, and only the latest one can be verified.
     */
    private val challenges = mutableMapOf<VerificationChannel, Pair<String, OtpChallenge>>()
    private val mutex = Mutex()

    private fun uiFailure(failure: VerificationFailure): VerificationError =
        when (failure) {
            VerificationFailure.INVALID_DESTINATION -> VerificationError.INVALID_DESTINATION
            VerificationFailure.INVALID_CODE -> VerificationError.INVALID_CODE
            VerificationFailure.EXPIRED_CODE -> VerificationError.EXPIRED_CODE
            VerificationFailure.TOO_MANY_ATTEMPTS -> VerificationError.TOO_MANY_ATTEMPTS
            // RATE_LIMITED and RESEND_COOLDOWN become one UI category, and the exact cause is kept
            // only in lastFailure.
            VerificationFailure.RATE_LIMITED,
            VerificationFailure.RESEND_COOLDOWN -> VerificationError.RATE_LIMITED
            VerificationFailure.NETWORK -> VerificationError.NETWORK
            VerificationFailure.SERVICE_UNAVAILABLE,
            VerificationFailure.CONFIGURATION_UNAVAILABLE -> VerificationError.SERVICE_UNAVAILABLE
        }

    private fun failed(failure: VerificationFailure): VerificationError {
        lastFailure = failure
        return uiFailure(failure)
    }

    override suspend fun sendCode(channel: VerificationChannel, destination: String): SendCodeResult =
        mutex.withLock {
            val request = OtpRequest(
                when (channel) {
                    VerificationChannel.MOBILE -> OtpChannel.MOBILE
                    VerificationChannel.EMAIL -> OtpChannel.EMAIL
                },
                destination,
                identityPublicKey
            )
            // Remaining times are cut to whole seconds and floored at zero. For example, a
            // resendAfter 30.9 s ahead gives 30, and one already past gives 0.
            otp.request(request).fold(
                onSuccess = { challenge ->
                    challenges[channel] = destination to challenge
                    lastFailure = null
                    val now = Clock.System.now()
                    SendCodeResult.Sent(
                        resendAfterSeconds = (challenge.resendAfter - now).inWholeSeconds.coerceAtLeast(0L).toInt(),
                        expiresInSeconds = (challenge.expiresAt - now).inWholeSeconds.coerceAtLeast(0L).toInt()
                    )
                },
                onFailure = { SendCodeResult.Failed(failed(verificationFailure(it))) }
            )
        }

    override suspend fun verifyCode(
        channel: VerificationChannel,
        destination: String,
        code: String
    ): VerifyCodeResult = mutex.withLock {
        // A missing entry means no code was sent on this channel or it was already verified. This
        // case is reported as INVALID_CODE rather than as its own error.
        val (challengeDestination, challenge) = challenges[channel]
            ?: return VerifyCodeResult.Failed(failed(VerificationFailure.INVALID_CODE))
        if (challengeDestination != destination) {
            return VerifyCodeResult.Failed(failed(VerificationFailure.INVALID_CODE))
        }
        // Expiry is checked against the local clock first, so an expired challenge never reaches
        // otp.verify.
        if (Clock.System.now() >= challenge.expiresAt) {
            return VerifyCodeResult.Failed(failed(VerificationFailure.EXPIRED_CODE))
        }
        val chars = code.toCharArray()
        val otpCode = try {
            OtpCode(chars)
        } catch (e: IllegalArgumentException) {
            return VerifyCodeResult.Failed(failed(VerificationFailure.INVALID_CODE))
        } finally {
            // Runs whether or not OtpCode construction throws and zeroes the temporary char copy;
            // the code String parameter itself is left as is.
            chars.fill('\u0000')
        }
        try {
            // On failure the challenge stays stored, so a later verifyCode can try again against
            // it.
            otp.verify(challenge, otpCode).fold(
                onSuccess = {
                    challenges.remove(channel)
                    lastFailure = null
                    VerifyCodeResult.Verified
                },
                onFailure = { VerifyCodeResult.Failed(failed(verificationFailure(it))) }
            )
        } finally {
            // Clears the OtpCode whether verification succeeded, failed or threw.
            otpCode.clear()
        }
    }
}
