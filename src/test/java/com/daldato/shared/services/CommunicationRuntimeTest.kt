package com.daldato.shared.services

import androidx.test.core.app.ApplicationProvider
import com.daldato.shared.crypto.AndroidSecureStorage
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.Platform
import com.daldato.stubs.backend.ReleaseBackendStandIn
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
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs of the runtime between two accounts, each on its own install, over the release backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommunicationRuntimeTest {
    /** One install's account, its runtime built as ReleaseCommunication.open builds it, signed in and started. */
    private class Account(fresh: Boolean) {
        val email = "${UUID.randomUUID()}@example.com"
        val runtime: ProductionCommunicationRuntime

        init {
            val context = ApplicationProvider.getApplicationContext<android.content.Context>()
            // The profile directory's namespace is unique per account, so two accounts in one JVM
            // never share stored profiles.
            val profiles = AccountRuntimeDirectory(AndroidSecureStorage(context, "profiles-${UUID.randomUUID()}"))
            val profile = if (fresh) profiles.createAndActivate() else profiles.active()
            // This identity backs both the messaging provider's keys and the runtime, so both
            // refer to one device.
            val identity = InstallationIdentity(AndroidSecureStorage(context, profile.secureNamespace("installation"))).loadOrCreate()
            val native = AndroidSecureStorage(context, profile.secureNamespace("native"))
            val backend = HttpIdentityBackend(
                HttpClient(OkHttp) { install(WebSockets) }, checkNotNull(AndroidReleaseEndpoint.current()).https,
                LibSignalMessagingProvider(identity, native), AndroidSecureStorage(context, profile.secureNamespace("credential")),
                allowRotatedRefresh = false,
            )
            runBlocking {
                backend.signInWithOidc { nonce -> standIn.google.idToken(nonce, UUID.randomUUID().toString(), email) }.getOrThrow()
                with(AlphaLegalRequirement()) {
                    backend.confirmAndCompleteOnboarding("+4479" + Random.nextInt(10_000_000, 99_999_999), termsVersion, termsRevision, termsLocale, privacyVersion, privacyRevision, privacyLocale, "1.0").getOrThrow()
                }
            }
            // Binding must follow sign-in because the user id comes from the backend's cache. The
            // runtime's user-id lambda below refuses an unbound profile.
            profiles.bindActive(checkNotNull(backend.cachedUserId()), email, profile.slot)
            runtime = ProductionCommunicationRuntime(
                backend, identity, SaatvaDatabase(AndroidSqliteDriver(SaatvaDatabase.Schema, context, profile.databaseName)),
                CoroutineScope(SupervisorJob() + Dispatchers.IO), native, AndroidSecureStorage(context, profile.secureNamespace("keys")),
                AndroidSecureStorage(context, profile.secureNamespace("services")), Platform.ANDROID, "phone",
                {
                    // The active profile is read again on every call, so a switch of profile or a
                    // missing binding fails the call rather than acting for the wrong account.
                    val active = profiles.active()
                    require(active.slot == profile.slot) { "Account profile changed" }
                    checkNotNull(active.userId) { "Account profile is not bound" }
                },
            )
            runtime.start()
        }

        val services get() = checkNotNull(runtime.services)

        /** Waits, as the UI does on the revision flow, until [found] holds. */
        suspend fun <T : Any> await(found: suspend () -> T?): T = withTimeout(60_000) {
            var value = found()
            while (value == null) {
                delay(200)
                value = found()
            }
            value
        }

        suspend fun messages(conversation: ConversationId): List<Message> =
            runtime.services?.repositories?.getByConversation(conversation, 20, 0)?.getOrNull().orEmpty()
    }

    /** Bob finds Alice by e-mail and can send to her once the runtime has her device. */
    private suspend fun conversation(): ConversationId {
        // Alice is made discoverable first, otherwise Bob's lookup by e-mail cannot find her. The
        // lookup is retried until it returns a conversation.
        alice.runtime.setDiscoverable(true).getOrThrow()
        val conversation = bob.await { bob.runtime.addContactByEmail(alice.email, "Alice").getOrNull() }
        // Waits until the runtime knows Alice as a peer of that conversation, which the sends
        // below need.
        bob.await { bob.runtime.peers[conversation] }
        return conversation
    }

    @Test
    fun textBetweenTwoAccountsWithQuietSendAndRetry() = runBlocking {
        val conversation = conversation()
        val hello = bob.runtime.sendText(conversation, "hello").getOrThrow()
        val quiet = bob.runtime.sendText(conversation, "psst", quiet = true).getOrThrow()
        // Alice's runtime admits Bob, a sender it holds as unknown, and then shows both texts.
        val received = alice.await { alice.messages(conversation).takeIf { it.size == 2 } }
        assertEquals(setOf("hello", "psst"), received.map { alice.runtime.project(it).getOrThrow().plaintextCache?.content }.toSet())
        assertEquals(listOf(false, true), listOf(hello, quiet).map { alice.runtime.isQuiet(it.messageId).getOrThrow() })
        // A retry of a text Alice acknowledged reports it delivered.
        val retried = alice.await { bob.runtime.retryText(hello.messageId).getOrThrow().takeIf { it.status == MessageStatus.DELIVERED } }
        assertEquals("hello", retried.plaintextCache?.content)
    }

    @Test
    fun deleteForEveryoneReachesThePeerAndReportsItsDelivery() = runBlocking {
        val conversation = conversation()
        val sent = bob.runtime.sendText(conversation, "oops").getOrThrow()
        alice.await { alice.messages(conversation).firstOrNull { it.messageId == sent.messageId } }
        bob.runtime.deleteMessage(sent.messageId, DeleteScope.FOR_EVERYONE).getOrThrow()
        // Waits until the only delivery reported for the deletion is APPLIED.
        bob.await { bob.runtime.deletionDeliveries(sent.messageId).getOrThrow().takeIf { it == listOf(DeletionDelivery.APPLIED) } }
        // On Alice's side the message stays in the conversation, marked with a deletion time.
        assertTrue(alice.messages(conversation).single { it.messageId == sent.messageId }.deletedAt != null)
    }

    @Test
    fun blockedContactCannotBeWrittenUntilUnblocked() = runBlocking {
        val conversation = conversation()
        val target = checkNotNull(bob.runtime.peers[conversation]).userId
        bob.runtime.setBlocked(target, true).getOrThrow()
        // A send to a blocked contact fails with an ApplicationServiceException carrying BLOCKED.
        assertEquals(ApplicationFailure.BLOCKED, (bob.runtime.sendText(conversation, "hi").exceptionOrNull() as ApplicationServiceException).failure)
        bob.runtime.setBlocked(target, false).getOrThrow()
        bob.runtime.sendText(conversation, "hi again").getOrThrow()
        // Ends with Unit so the test method returns Unit, as JUnit requires of a test.
        Unit
    }

    @Test
    fun noteToSelfIsListed() = runBlocking {
        alice.runtime.sendSelf("buy milk").getOrThrow()
        assertEquals(listOf("buy milk"), alice.runtime.selfEntries.value.map { it.text })
    }

    private lateinit var alice: Account
    private lateinit var bob: Account

    @Before
    fun accounts() {
        alice = Account(fresh = false)
        bob = Account(fresh = true)
        // Each test starts only once both runtimes report the status "CONNECTED".
        runBlocking { listOf(alice, bob).forEach { account -> account.await<String> { account.runtime.status.value.takeIf { it == "CONNECTED" } } } }
    }

    @After
    fun close() = listOf(alice, bob).forEach { it.runtime.close() }

    companion object {
        private lateinit var standIn: ReleaseBackendStandIn

        @BeforeClass
        @JvmStatic
        fun start() {
            standIn = ReleaseBackendStandIn().start()
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            if (::standIn.isInitialized) standIn.stop()
        }
    }
}
