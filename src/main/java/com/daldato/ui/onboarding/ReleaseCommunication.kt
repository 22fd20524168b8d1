/*
 * Builds and holds the release communication stack for one account profile. open creates an HTTP
 * client, an installation identity, an identity backend and a production runtime, each secure
 * store namespaced by the profile, and wraps them in this class. The class adapts the runtime and
 * backend into UI-facing services: contact lookup, discovery, mobile confirmation, code
 * verification, device linking and sign-in. The runtime is started only through startIfBound, from
 * open when the profile already has a user id, from a sign-in callback, or from the background
 * legacy-session check.
 */
package com.daldato.ui.onboarding

import android.app.Activity
import android.content.Context
import android.os.Build
import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.shared.services.AccountRuntimeProfile
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.InstallationIdentity
import com.daldato.shared.services.OtpApplicationService
import com.daldato.shared.services.ProductionCommunicationRuntime
import com.daldato.ui.calls.AndroidCallMedia
import com.daldato.ui.config.ReleaseEndpoint
import com.daldato.ui.contacts.DiscoveryContactLookup
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.notifications.AndroidPush
import com.daldato.ui.settings.DeviceLinkingUi
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.datetime.Clock

/**
 * Instances come only from open; client and scope are handed on to RuntimeCommunication, and a
 * null serverClientId turns off Google sign-in.
 */
internal class ReleaseCommunication private constructor(
    override val runtime: ProductionCommunicationRuntime,
    val backend: HttpIdentityBackend,
    private val serverClientId: String?,
    private val profile: AccountRuntimeProfile,
    private val profiles: AccountRuntimeDirectory,
    client: HttpClient,
    scope: CoroutineScope,
    val callMedia: AndroidCallMedia,
) : RuntimeCommunication(runtime, client, scope) {
    /**
     * Read and written only under the instance lock, so repeated calls from open, sign-in
     * callbacks and the legacy coroutine start the runtime once.
     */
    private var started = false
    fun startIfBound() {
        synchronized(this) {
            if (!started) {
                runtime.start()
                // The flag is set only after runtime.start returns; if start throws, it stays
                // false and a later call tries again.
                started = true
                // Wake pushes post nothing while this runtime runs.
                AndroidPush.runtimeActive = true
            }
        }
    }
    val contactLookup = DiscoveryContactLookup { mode, value, displayName ->
        runtime.addContact(mode, value, displayName)
    }
    val discoverySync: DiscoveryPreferenceSync = object : DiscoveryPreferenceSync {
        // Only success is reported; the failure cause is dropped.
        override suspend fun apply(enabled: Boolean) =
            runtime.setDiscoverable(enabled).isSuccess
        // Null when the discoverable state cannot be read.
        override suspend fun current() =
            runtime.discoverable().getOrNull()
    }
    val mobileConfirmation: MobileConfirmationService = object : MobileConfirmationService {
        // Null when there is no verified session or the call fails.
        override suspend fun status(): ContactVerificationStatus? =
            backend.currentVerifiedSession().getOrNull()?.contacts?.mobile
        override suspend fun confirm(e164: String): Boolean =
            backend.confirmMobile(e164).isSuccess
    }
    /** SMS and e-mail codes, sent and checked through the identity backend. */
    val verification: VerificationService =
        SharedVerificationAdapter(OtpApplicationService(backend) { Clock.System.now() }, backend.getIdentityPublicKey())
    /**
     * Every member copes with runtime.deviceLinks being null: suspend calls then give false or
     * null, awaitingCode gives an empty result and hasRequest gives false.
     */
    val deviceLinking: DeviceLinkingUi = object : DeviceLinkingUi {
        override suspend fun candidates() = runtime.deviceLinks?.candidates()?.getOrNull()?.map { it.deviceId }
        override suspend fun invite(device: DeviceId) = runtime.deviceLinks?.invite(device)?.isSuccess == true
        override fun awaitingCode() = runtime.deviceLinks?.awaitingCode().orEmpty()
        override suspend fun confirm(device: DeviceId, code: String) =
            runtime.deviceLinks?.confirm(device, code)?.getOrNull() == true
        override fun hasRequest() = runtime.deviceLinks?.incoming() != null
        override suspend fun approve() = runtime.deviceLinks?.accept()?.isSuccess == true
        // The result of decline is thrown away, so this always returns Unit.
        override fun decline() = runtime.deviceLinks?.decline().let {}
        override fun approvedCode() = runtime.deviceLinks?.approvedCode()
        // Mirrors runtime.revision, so the UI can re-read these queries whenever it changes.
        override val changes: StateFlow<Long> = runtime.revision
    }

    /**
     * Null when the build configures no server client id.
     */
    fun googleSignIn(activity: Activity): GoogleAccountSignIn? =
        serverClientId?.let { configuredClientId ->
            AndroidGoogleAccountSignIn(activity, configuredClientId, backend) { bindSignedIn(it, "GOOGLE_OIDC") }
        }

    /**
     * Sign-in by an e-mail code. The callback throws, and binds nothing, unless the email is
     * VERIFIED, came from EMAIL_OTP and is non-null.
     */
    val emailOtpSignIn: EmailOtpAccountSignIn = ReleaseEmailOtpAccountSignIn(backend) { bindSignedIn(it, "EMAIL_OTP") }

    /** Binds this profile to a signed-in session whose e-mail [source] verified, and starts the runtime. */
    private fun bindSignedIn(verifiedSession: VerifiedAccountSession, source: String) {
        // Throws IllegalArgumentException on a mismatch; for example, a session whose emailSource
        // is GOOGLE_OIDC is rejected by the e-mail code callback.
        require(
            verifiedSession.contacts.email == ContactVerificationStatus.VERIFIED &&
                verifiedSession.emailSource == source,
        )
        // Binding comes before startIfBound, so the runtime's expectedAccount check finds this
        // slot active with a user id; a null verifiedEmail throws before anything is bound.
        profiles.bindActive(verifiedSession.userId, checkNotNull(verifiedSession.verifiedEmail), profile.slot)
        startIfBound()
    }

    /**
     * Null when the runtime has no services.
     */
    fun onboardingBinding(documents: LegalDocumentSource): OnboardingBinding? =
        runtime.services?.onboarding(documents, backend)?.uiBinding(
            runtime.deviceId,
        )

    companion object {
        fun open(
            context: Context,
            database: SaatvaDatabase,
            scope: CoroutineScope,
            endpoint: ReleaseEndpoint,
            profile: AccountRuntimeProfile,
            profiles: AccountRuntimeDirectory,
        ): ReleaseCommunication {
            // Throws IllegalStateException when development communication is enabled for this
            // context.
            check(!DevelopmentCommunication.enabled(context)) {
                "Release composition is never combined with development"
            }
            // One client with WebSockets is shared by the backend and the base class.
            val client = HttpClient(OkHttp) { install(WebSockets) }
            // Loaded from, or created in, the profile's installation namespace; it also serves as
            // the runtime's deviceId.
            val identity = InstallationIdentity(
                AndroidSecureStorage(
                    context,
                    profile.secureNamespace("installation"),
                ),
            ).loadOrCreate()
            // This store is shared by the messaging provider and the runtime.
            val nativeStorage = AndroidSecureStorage(context, profile.secureNamespace("native"))
            val backend = HttpIdentityBackend(
                client,
                endpoint.https,
                LibSignalMessagingProvider(
                    identity,
                    nativeStorage,
                ),
                AndroidSecureStorage(context, profile.secureNamespace("credential")),
                   allowRotatedRefresh = false,
                  )
            // A cached session is dropped if it belongs to another user or if the profile is
            // unbound and not the legacy slot. For example, userId "A" with cached "B" is cleared,
            // while userId null in slot "legacy" with cached "B" is kept for the check below.
            val cachedUser = backend.cachedUserId()
            if (
                cachedUser != null && (
                    profile.userId != null && profile.userId != cachedUser ||
                        profile.userId == null && profile.slot != "legacy"
                    )
            ) {
                backend.clearLocalSession()
            }
            val callMedia = AndroidCallMedia(context)
            // expectedAccount throws if the active profile is now another slot or has no user id,
            // and otherwise returns that user id.
            val runtime = ProductionCommunicationRuntime(
                backend = backend,
                deviceId = identity,
                database = database,
                scope = scope,
                native = nativeStorage,
                keys = AndroidSecureStorage(context, profile.secureNamespace("keys")),
                protectedState = AndroidSecureStorage(context, profile.secureNamespace("services")),
                platform = Platform.ANDROID,
                deviceName = deviceName(),
                expectedAccount = {
                    val active = profiles.active()
                    require(active.slot == profile.slot) { "Account profile changed" }
                    checkNotNull(active.userId) { "Account profile is not bound" }
                },
                callMedia = callMedia.native,
            )
            val communication = ReleaseCommunication(
                runtime = runtime,
                backend = backend,
                serverClientId = GoogleServerClient.fromBuild(),
                profile = profile,
                profiles = profiles,
                client = client,
                scope = scope,
                callMedia = callMedia,
            )
            // A bound profile starts at once, the unbound legacy slot tries to adopt its cached
            // session in the background, and any other unbound profile waits for a sign-in
            // callback.
            if (profile.userId != null) {
                communication.startIfBound()
            } else if (profile.slot == "legacy") {
                scope.launch(Dispatchers.IO) {
                    // A session is adopted only if email and provider are both VERIFIED and it
                    // came from GOOGLE_OIDC; otherwise the coroutine ends without binding or
                    // clearing anything.
                    val verifiedSession = backend.currentVerifiedSession().getOrNull()
                        ?.takeIf {
                            it.contacts.email == ContactVerificationStatus.VERIFIED &&
                                it.contacts.provider == ContactVerificationStatus.VERIFIED &&
                                it.emailSource == "GOOGLE_OIDC"
                        } ?: return@launch
                    try {
                        profiles.bindActive(
                            verifiedSession.userId,
                            checkNotNull(verifiedSession.verifiedEmail),
                            profile.slot,
                        )
                        communication.startIfBound()
                    } catch (cause: CancellationException) {
                        // Cancellation is rethrown so that the generic catch below cannot swallow
                        // coroutine cancellation.
                        throw cause
                    } catch (_: Exception) {
                        // Binding the legacy session failed: drop it and stop the runtime.
                        backend.clearLocalSession()
                        runtime.close()
                    }
                }
            }
            // The result is returned before the legacy coroutine finishes, so callers can see a
            // runtime that has not started yet.
            return communication
        }

        // Control characters are removed, then the name is trimmed and capped at 80 characters.
        // For example, "Pixel\n 8" becomes "Pixel 8", and a null or blank model becomes "Android".
        private fun deviceName(): String =
            (Build.MODEL ?: "")
                .filterNot { it.isISOControl() }
                .trim()
                .take(80)
                .ifBlank { "Android" }
    }
}
