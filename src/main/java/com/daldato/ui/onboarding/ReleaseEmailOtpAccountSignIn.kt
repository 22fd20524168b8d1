package com.daldato.ui.onboarding

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.OtpApplicationService
import java.util.concurrent.CancellationException
import kotlinx.datetime.Clock

/**
 * Sign-in by a one-time code that the identity backend sends by e-mail. The verified code gives
 * the session of the account of that address, which [bindProfile] binds to this profile, as
 * [AndroidGoogleAccountSignIn] does with Google's.
 */
class ReleaseEmailOtpAccountSignIn(
    private val backend: HttpIdentityBackend,
    private val bindProfile: (VerifiedAccountSession) -> Unit,
) : EmailOtpAccountSignIn {
    private val otp = OtpApplicationService(backend) { Clock.System.now() }

    // The challenge of the last code sent; a new request replaces it.
    @Volatile
    private var challenge: OtpChallenge? = null

    // Only the address goes with the request: the mobile number is confirmed with the legal
    // documents at the confirmation step that follows sign-in.
    override suspend fun requestOtp(email: String, mobileE164: String): EmailOtpRequestResult =
        otp.request(OtpRequest(OtpChannel.EMAIL, email, backend.getIdentityPublicKey())).fold(
            onSuccess = { issued ->
                challenge = issued
                val now = Clock.System.now()
                EmailOtpRequestResult.Sent(
                    (issued.resendAfter - now).inWholeSeconds.toInt(),
                    (issued.expiresAt - now).inWholeSeconds.toInt(),
                )
            },
            onFailure = { EmailOtpRequestResult.Failed(EmailAuthError.forRequest((it as? CommunicationsException)?.reason)) },
        )

    override suspend fun verifyOtp(code: String): EmailOtpVerifyResult {
        val issued = challenge
            ?: return EmailOtpVerifyResult.Failed(EmailAuthError.forVerify(CommunicationsFailure.CHALLENGE_INVALID))
        // The temporary characters are zeroed whether OtpCode takes them or not.
        val characters = code.toCharArray()
        val otpCode = try {
            OtpCode(characters)
        } catch (_: IllegalArgumentException) {
            return EmailOtpVerifyResult.Failed(EmailAuthError.INVALID_CODE)
        } finally {
            characters.fill('\u0000')
        }
        return otp.verify(issued, otpCode).fold(
            onSuccess = { session ->
                challenge = null
                try {
                    bindProfile(session)
                    EmailOtpVerifyResult.Verified(session)
                } catch (cause: CancellationException) {
                    throw cause
                } catch (_: Exception) {
                    // A session whose profile cannot be bound is revoked and cleared, so no
                    // half-set-up sign-in is left behind.
                    backend.revoke(session.deviceId, true)
                    backend.clearLocalSession()
                    EmailOtpVerifyResult.Failed(EmailAuthError.SESSION_FAILURE)
                }
            },
            onFailure = { EmailOtpVerifyResult.Failed(EmailAuthError.forVerify((it as? CommunicationsException)?.reason)) },
        )
    }
}
