/*
 * Signs the user in with a Google ID token from the Android Credential Manager and exchanges it
 * for a backend session. The backend hands a nonce to the callback, which asks for a credential
 * bound to that nonce and returns its ID token. A local flag records when the user dismisses the
 * picker, so the failure branch reports Cancelled rather than an error. If binding the profile
 * fails, the new session is revoked and cleared before failure is reported.
 */
package com.daldato.ui.onboarding

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.services.HttpIdentityBackend
import java.util.concurrent.CancellationException

class AndroidGoogleAccountSignIn(
    private val activity: Activity,
    private val serverClientId: String,
    private val backend: HttpIdentityBackend,
    private val bindProfile: (VerifiedAccountSession) -> Unit,
) : GoogleAccountSignIn {
    override suspend fun signIn(): GoogleSignInResult {
        // Set when the user dismisses the account picker, so it is reported as a cancel, not a failure.
        var cancelled = false
        val result = backend.signInWithOidc { nonce ->
            try {
                val option = GetSignInWithGoogleOption.Builder(serverClientId)
                    .setNonce(nonce).build()
                val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
                val credential = CredentialManager.create(activity).getCredential(activity, request).credential
                // Anything other than a Google ID token credential makes check throw
                // IllegalStateException inside the callback.
                check(
                    credential is CustomCredential &&
                        credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                )
                GoogleIdTokenCredential.createFrom(credential.data).idToken
            } catch (cause: GetCredentialCancellationException) {
                cancelled = true
                // Rethrowing stops the backend exchange, and the flag decides how the failure is
                // reported.
                throw cause
            }
        }
        return result.fold(
            onSuccess = { session ->
                try {
                    bindProfile(session)
                    GoogleSignInResult.SignedIn
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    // The session is revoked and then cleared locally so that no half-bound
                    // session is left behind.
                    backend.revoke(session.deviceId, true)
                    backend.clearLocalSession()
                    GoogleSignInResult.Failed(VerificationError.SERVICE_UNAVAILABLE)
                }
            },
            onFailure = {
                if (cancelled) GoogleSignInResult.Cancelled else GoogleSignInResult.Failed(
                    if ((it as? CommunicationsException)?.reason == CommunicationsFailure.NETWORK_FAILURE) VerificationError.NETWORK
                    else VerificationError.SERVICE_UNAVAILABLE
                )
            },
        )
    }
}
