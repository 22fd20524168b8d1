// Stands in for Google sign-in through Credential Manager on a device (Google Play services' account
// picker): it answers with a Google ID token for one account, bound to the nonce the app asks for
// and signed by the release backend stand-in's Google keys.
package com.daldato.stubs.signin

import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import com.daldato.stubs.backend.StandInGoogleKeys
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

class StandInGoogleSignIn(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val nonce = request.credentialOptions.filterIsInstance<GetSignInWithGoogleOption>().single().nonce
        val token = checkNotNull(keys).idToken(checkNotNull(nonce), subject, email)
        val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(token).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }

    companion object {
        /** The keys that sign the tokens: those of the running release backend stand-in. */
        var keys: StandInGoogleKeys? = null
        var email = "member@example.com"
        var subject = "1000001"

        /**
         * Declares this provider in the app's package the way Google Play services' holder service
         * does, so Credential Manager finds it.
         */
        fun install(context: Context) {
            // The device's own credential service is left out, as on devices without it.
            ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
            shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
                name = "com.daldato.stubs.signin.ProviderMetadataHolder"
                packageName = context.packageName
                metaData = Bundle().apply {
                    putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", StandInGoogleSignIn::class.java.name)
                }
            })
        }
    }
}
