package com.daldato.shared.services

import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.ProtectedFileStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.Platform
import com.daldato.stubs.backend.ReleaseBackendStandIn
import com.daldato.ui.config.AndroidReleaseEndpoint
import com.squareup.sqldelight.android.AndroidSqliteDriver
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

fun callStorage() = object : ProtectedFileStorage(Files.createTempDirectory("device").toFile()) {
    override fun protect(key: String, value: ByteArray) = value
    override fun unprotect(key: String, value: ByteArray) = value
    override fun commit(file: File, ciphertext: ByteArray) = file.writeBytes(ciphertext)
}

/**
 * Starts the backend stand-in with the JDK's TLS engine: a Robolectric test run earlier in the same
 * JVM leaves Conscrypt as the first security provider, and its engine has no ALPN selector.
 */
fun startStandIn(): ReleaseBackendStandIn = ReleaseBackendStandIn().start()

/** Polls [check] until it holds; calls on a slow machine take their time. */
fun until(what: String, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 180_000
    while (!check()) { check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }; Thread.sleep(100) }
}

/** One account on its own device: a runtime as the app builds it, with the WebRTC stand-in as its media. */
class CallParty {
    val email = "${UUID.randomUUID()}@example.com"
    val mobile = "+4479" + Random.nextInt(10_000_000, 99_999_999)
    val device = DeviceId.generate()
    val native = callStorage()
    val state = callStorage()
    val backend = HttpIdentityBackend(HttpClient(OkHttp) { install(WebSockets) }, checkNotNull(AndroidReleaseEndpoint.current()).https, LibSignalMessagingProvider(device, native), callStorage())
    val media = AndroidWebRtcFactory(ApplicationProvider.getApplicationContext())
    val database = SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, ApplicationProvider.getApplicationContext(), "${device.value}.db"))
    val runtime = ProductionCommunicationRuntime(backend, device, database, CoroutineScope(SupervisorJob() + Dispatchers.IO), native, callStorage(), state,
        Platform.ANDROID, "phone", { backend.cachedUserId() }, callMedia = LazyWebRtcFactory { media })
    val calls get() = runtime.calls
    val user get() = checkNotNull(backend.cachedUserId())
    fun peer() = media.peers.last()

    companion object {
        /** Two accounts signed in and onboarded at [standIn], their runtimes running, each the other's contact when [contacts]. */
        fun pair(standIn: ReleaseBackendStandIn, contacts: Boolean = true): Pair<CallParty, CallParty> = runBlocking {
            val (alice, bob) = CallParty() to CallParty()
            for (party in listOf(alice, bob)) {
                party.backend.signInWithOidc { nonce -> standIn.google.idToken(nonce, UUID.randomUUID().toString(), party.email) }.getOrThrow()
                with(AlphaLegalRequirement()) {
                    party.backend.confirmAndCompleteOnboarding(party.mobile, termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale, "1.0").getOrThrow()
                }
                party.backend.setDiscoverable(true).getOrThrow()
                party.runtime.start()
            }
            until("connected") { listOf(alice, bob).all { it.runtime.status.value == "CONNECTED" } }
            if (contacts) {
                alice.runtime.addContact(OtpChannel.EMAIL, bob.email, "Bob").getOrThrow()
                bob.runtime.addContact(OtpChannel.EMAIL, alice.email, "Alice").getOrThrow()
            }
            alice to bob
        }
    }
}
