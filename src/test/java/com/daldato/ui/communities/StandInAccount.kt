package com.daldato.ui.communities

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.UserId
import com.daldato.shared.services.AccountRuntimeDirectory
import com.daldato.shared.services.AlphaLegalRequirement
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.InstallationIdentity
import com.daldato.shared.services.ProductionCommunicationRuntime
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.awaitText
import com.daldato.ui.config.AndroidReleaseEndpoint
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout


/**
 * An account on its own install, signed in at [standIn] and onboarded, its runtime built as
 * ReleaseCommunication.open builds it, started and connected.
 */
class StandInAccount(standIn: ReleaseBackendStandIn) {
    val email = "${UUID.randomUUID()}@example.com"
    val http = HttpClient(OkHttp) { install(WebSockets) }
    val runtime: ProductionCommunicationRuntime
    val user: UserId

    init {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val profiles = AccountRuntimeDirectory(AndroidSecureStorage(context, "profiles-${UUID.randomUUID()}"))
        val profile = profiles.createAndActivate()
        val identity = InstallationIdentity(AndroidSecureStorage(context, profile.secureNamespace("installation"))).loadOrCreate()
        val native = AndroidSecureStorage(context, profile.secureNamespace("native"))
        val backend = HttpIdentityBackend(
            http, checkNotNull(AndroidReleaseEndpoint.current()).https,
            LibSignalMessagingProvider(identity, native), AndroidSecureStorage(context, profile.secureNamespace("credential")),
            allowRotatedRefresh = false,
        )
        runBlocking {
            backend.signInWithOidc { nonce -> standIn.google.idToken(nonce, UUID.randomUUID().toString(), email) }.getOrThrow()
            with(AlphaLegalRequirement()) {
                backend.confirmAndCompleteOnboarding("+4479" + Random.nextInt(10_000_000, 99_999_999), termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale, "1.0").getOrThrow()
            }
        }
        user = checkNotNull(backend.cachedUserId())
        profiles.bindActive(user, email, profile.slot)
        runtime = ProductionCommunicationRuntime(
            backend, identity, SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, context, profile.databaseName)),
            CoroutineScope(SupervisorJob() + Dispatchers.IO), native, AndroidSecureStorage(context, profile.secureNamespace("keys")),
            AndroidSecureStorage(context, profile.secureNamespace("services")), Platform.ANDROID, "phone",
            { checkNotNull(profiles.active().userId) },
        )
        runtime.start()
        runBlocking { await { runtime.status.value.takeIf { it == "CONNECTED" } } }
    }

    /** Waits, as the UI does on the revision flow, until [found] holds. */
    fun <T : Any> await(found: suspend () -> T?): T = runBlocking {
        withTimeout(60_000) {
            var value = found()
            while (value == null) {
                delay(200)
                value = found()
            }
            value
        }
    }
}

/** Waits until a node with [text] is shown. */
fun ComposeTestRule.awaitText(text: String) = awaitText(text, 120_000)
